/*
 * Draws a small home-screen radio widget whose single button shows play or pause and, when tapped,
 * starts RadioService with a play-or-pause action. Playback state arrives as an
 * "ACTION_PLAYBACK_STATE" broadcast carrying a PlaybackStateCompat code and is kept in a static
 * flag. A tap comes back to this provider as its own LOCAL_ACTION_PLAY_PAUSE broadcast. After
 * handling the action, onReceive redraws every instance of the widget through onUpdate and
 * updateWidget, which read the flag.
 */
package sakh.com.radio.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.RemoteViews;

import com.mivario.app.R;

import sakh.com.radio.RadioService;
import sakh.com.utils.Log;

public class RadioSmallWidgetProvider extends AppWidgetProvider {
    private static final String LOCAL_ACTION_PLAY_PAUSE = "LOCAL_ACTION_PLAY_PAUSE";

    public static final String PLAYBACK_STATE = "PLAYBACK_STATE";

    private static final String TAG = "RadioSmallWidgetProvide";
    /**
     * Static, so a state set by one broadcast is still seen when a later broadcast redraws the
     * widget; it starts false, so the play icon shows until a playing state arrives.
     */
    private static boolean isPlaying;


    @Override
    public void onReceive(final Context context, final Intent intent) {
        super.onReceive(context, intent);

        switch (intent.getAction()) {
            case "ACTION_PLAYBACK_STATE":
                workWithPlaybackState(intent.getExtras());
                break;

            case LOCAL_ACTION_PLAY_PAUSE:

                //if phone is OnePlus
                if (Build.BRAND.equalsIgnoreCase("oneplus")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(new Intent(context, RadioService.class).setAction("ACTION_START_SERVICE_AND_PLAY_OR_PAUSE"));
                    }
                } else {
                    //                Send an Intent to the service identifying the action:
                    context.startService(new Intent(context, RadioService.class).setAction("ACTION_START_SERVICE_AND_PLAY_OR_PAUSE"));
                }

                break;
        }

        //update the view to show the correct play state
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, RadioSmallWidgetProvider.class));
        onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
    }

    private void workWithPlaybackState(Bundle extras) {

        // A missing extra counts as stopped. States other than paused, stopped and playing, such
        // as buffering, leave isPlaying as it was.
        int playbackState = extras.getInt(PLAYBACK_STATE, PlaybackStateCompat.STATE_STOPPED);

        switch (playbackState) {
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_STOPPED:
                isPlaying = false;
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                isPlaying = true;
                break;
        }

    }


    @Override
    public void onUpdate(Context context, AppWidgetManager widgetManager, int[] appWidgetIds) {
        super.onUpdate(context, widgetManager, appWidgetIds);

        for (int widgetId : appWidgetIds) {
            updateWidget(context, widgetManager, widgetId);
        }
    }


    protected void updateWidget(Context context, AppWidgetManager widgetManager, int widgetId) {

        Log.i(TAG, "updateWidget " + widgetId);

        //prepare remote views
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.radio_widget_1x1);

        if (isPlaying) {
            widgetView.setImageViewResource(R.id.play_btn, R.drawable.selector_pause);
        } else {
            widgetView.setImageViewResource(R.id.play_btn, R.drawable.selector_play);
        }


        //set onclick for the "play" button
        Intent playpause = new Intent(context, RadioSmallWidgetProvider.class);
        playpause.setAction(LOCAL_ACTION_PLAY_PAUSE);
        playpause.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Putting the whole intent, with its widget id, into the data URI makes each widget's
        // intent distinct, because extras alone don't tell intents apart when PendingIntents are
        // matched. Using the widget id as the request code also keeps them apart.
        playpause.setData(Uri.parse(playpause.toUri(Intent.URI_INTENT_SCHEME)));

        PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, widgetId, playpause, PendingIntent.FLAG_IMMUTABLE);

        widgetView.setOnClickPendingIntent(R.id.play_btn, actionPendingIntent);


        //update the widget view
        widgetManager.updateAppWidget(widgetId, widgetView);
    }
}
