/*
 * Radio list screen used while setting up the small widget. It reports the widget id back to the
 * launching activity and forwards playback changes to RadioSmallWidgetProvider, so the widget's
 * button matches the player. The result starts as cancelled and becomes OK only after a playback
 * change.
 */
package sakh.com.radio.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.PlaybackStateCompat;

import sakh.com.radio.RadioListFragment;

public class RadioWidgetListFragment extends RadioListFragment {

    private static final String RADIO_WIDGET_ID = "radio_widget_id";
    private int mWidgetId;
    private Intent mResultValue;

    public static RadioWidgetListFragment newInstance(int widgetId) {
        RadioWidgetListFragment fragment = new RadioWidgetListFragment();
        Bundle args = new Bundle();
        args.putInt(RADIO_WIDGET_ID, widgetId);
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWidgetId = getArguments().getInt(RADIO_WIDGET_ID);

        mResultValue = new Intent();
        mResultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetId);

        if (getActivity() != null) {
            // Set up front, so leaving before any playback change returns cancelled together with
            // the widget id.
            getActivity().setResult(Activity.RESULT_CANCELED, mResultValue);
        }
    }

    @Override
    protected void onChange(PlaybackStateCompat playbackState) {
        super.onChange(playbackState);

        if (getActivity() != null) {
            Intent sendIntent = new Intent("ACTION_PLAYBACK_STATE")
                    .setClass(getActivity(), RadioSmallWidgetProvider.class)
                    .putExtra(RadioSmallWidgetProvider.PLAYBACK_STATE, mediaController.getPlaybackState().getState());
            getActivity().sendBroadcast(sendIntent);
            getActivity().setResult(Activity.RESULT_OK, mResultValue);
        }
    }
}
