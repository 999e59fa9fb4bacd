/*
 * Plays internet radio in the background. A controller loads the channel list, and ExoPlayer plays
 * the selected stream of the chosen channel. Play, pause, skip and stop go through a
 * MediaSessionCompat callback, which is the one place playback state changes. Bound clients use
 * the binder to register list callbacks, read the loaded list and switch channels, while start
 * intents and notification buttons arrive in onStartCommand and are routed to the same callback.
 * The current channel is saved as JSON in the default shared preferences and restored in onCreate.
 * Each state change updates the session state, currentPlayBackState, the notification and
 * foreground status, and a broadcast to the widget, while ICY titles and the channel logo update
 * the session metadata and notification as they arrive.
 */
package sakh.com.radio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.media.session.MediaButtonReceiver;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.mivario.app.R;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import sakh.com.analytics.Analytics;
import sakh.com.main.BaseController;
import sakh.com.main.DataLoadListener;
import sakh.com.main.MainActivity;
import sakh.com.main.Section;
import sakh.com.utils.Log;
import sakh.com.radio.widget.RadioSmallWidgetProvider;

/**
 * Also acts as the observer of RadioListController: the DataLoadListener methods cache the loaded
 * list and pass loading progress on to every registered client callback.
 */
public class RadioService extends Service implements DataLoadListener {

    private static final String TAG = "Radio_SERVICE";

    /**
     * Broadcast by setRadioChannel with the new channel's logo URL, name and radio URL under the
     * RADIO_LOGO_URL, RADIO_NAME and RADIO_URL extras.
     */
    public static final String ACTION_CHANGE_RADIO_STATION = "ACTION_CHANGE_RADIO_STATION";
    /**
     * Sent explicitly to RadioSmallWidgetProvider with currentPlayBackState under the
     * PLAYBACK_STATE extra.
     */
    public static final String ACTION_PLAYBACK_STATE = "ACTION_PLAYBACK_STATE";
    /**
     * Broadcast for each ICY title received, with the title under the METADATA_KEY_ARTIST extra.
     */
    public static final String ACTION_CHANGE_STREAM_METADATA = "ACTION_CHANGE_STREAM_METADATA";
    /**
     * Start action that toggles playback in onStartCommand: it pauses when the state is
     * STATE_PLAYING and otherwise calls onPlay.
     */
    public static final String ACTION_START_SERVICE_AND_PLAY_OR_PAUSE = "ACTION_START_SERVICE_AND_PLAY_OR_PAUSE";
    /**
     * Carried by the notification's cancel and delete intents; onStartCommand routes it to onStop,
     * which also stops the service.
     */
    public static final String ACTION_SERVICE_STOP = "ACTION_SERVICE_STOP";
    public static final String RADIO_NAME = "radio_name";
    public static final String RADIO_LOGO_URL = "radio_logo_url";
    public static final String RADIO_URL = "radio_url";
    /**
     * Preference key under which setRadioChannel stores the current channel as Gson JSON and
     * onCreate reads it back.
     */
    public static final String RADIO_CHANNEL_PREFERENCE = "radio_channel_preference";

    /**
     * Result of the last successful load; null until the first onSucceeded. Skip next and previous
     * only work once it is non-empty.
     */
    private ArrayList<RadioChannel> mRadioChannels;
    /**
     * Channel being played or last chosen; it may be null when no channel was ever saved, and play
     * does nothing in that case.
     */
    private RadioChannel mCurrentRadioChannel;

    private RadioListController mRadioListController;
    private SimpleExoPlayer exoPlayer;
    private MediaSessionCompat mediaSession;
    /**
     * A single builder is reused for every metadata update, so keys put earlier stay in later
     * builds unless overwritten. For example, an ICY title replaces only the artist and keeps the
     * title and album art.
     */
    private final MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
    /**
     * Advertises the same transport actions with every state; only the state value changes per
     * call.
     */
    private final PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
            .setActions(
                    PlaybackStateCompat.ACTION_PAUSE
                            | PlaybackStateCompat.ACTION_PLAY
                            | PlaybackStateCompat.ACTION_PLAY_PAUSE
                            | PlaybackStateCompat.ACTION_STOP
                            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            );
    private AudioManager audioManager;
    private SharedPreferences mPreferences = null;
    private static final String NOTIFICATION_DEFAULT_CHANNEL_ID = "radio_channel";
    /**
     * Used for startForeground and every notify call, so each update replaces the one media
     * notification.
     */
    private static final int NOTIFICATION_ID = 13;
    private static final String NOTIFICATION_DEFAULT_CHANNEL_NAME = "Radio";
    /**
     * Built only on API 26+ in onCreate. Older versions use the legacy request and abandon calls
     * with audioFocusChangeListener.
     */
    private AudioFocusRequest audioFocusRequest;
    /**
     * Set while focus is held. It stops onPlay from requesting focus twice and tells onStop
     * whether focus must be abandoned.
     */
    private boolean audioFocusRequested = false;
    /**
     * True after a transient focus loss paused active playback. A later focus gain then resumes
     * playback, and the paused state keeps the service in the foreground.
     */
    private boolean isInterruptedBySystem;
    /**
     * Last state set by the session callback. It is read by the notification builder, the
     * play/pause toggle in onStartCommand and the widget broadcast.
     */
    private int currentPlayBackState = PlaybackStateCompat.STATE_NONE;
    /**
     * Last logo bitmap delivered by Glide, used as the notification's large icon; null until a
     * load finishes.
     */
    private Bitmap mRadioLogoBitmap;

    /**
     * Copy-on-write so that clients can register or unregister while the loader callbacks iterate
     * over the list.
     */
    private final CopyOnWriteArrayList<OnRadioServiceCallbacks> mOnRadioServiceCallbacks =
            new CopyOnWriteArrayList<>();

    /**
     * Turns an audio output becoming noisy, such as headphones being unplugged, into a pause
     * through the session callback. It is registered in onCreate and in onPlay, and pause or stop
     * unregister it when the player was set to play.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                    mediaSessionCallback.onPause();
                    break;
            }
        }
    };

    /**
     * Added in refreshNotificationAndForegroundStatus when playback starts, and removed on a pause
     * that was not system-caused and on stop, so ICY titles only update the UI while playing.
     */
    private final Player.Listener metadataOutputListener = new Player.Listener() {

        /** @noinspection deprecation*/
        @Override
        public void onMetadata(Metadata metadata) {
            // Only the first IcyInfo entry is used because the loop breaks after it. Its title is
            // stored as the artist, the notification is posted again and the title is broadcast.
            for(int i=0; i < metadata.length(); i++){
                Metadata.Entry metaDataEntry = metadata.get(i);
                if(metaDataEntry instanceof IcyInfo){
                    mediaSession.setMetadata(
                            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST,
                                    ((IcyInfo) metaDataEntry).title)
                                    .build()
                    );
                    NotificationManagerCompat.from(RadioService.this)
                            .notify(
                                    NOTIFICATION_ID,
                                    getNotification(currentPlayBackState, mRadioLogoBitmap));
                    Intent metadataChangedBroadcastIntent = new Intent(ACTION_CHANGE_STREAM_METADATA);
                    metadataChangedBroadcastIntent.putExtra(
                            MediaMetadataCompat.METADATA_KEY_ARTIST, ((IcyInfo) metaDataEntry).title);
                    sendBroadcast(metadataChangedBroadcastIntent);
                    break;
                }
            }
        }
    };

    /**
     * Lets clients follow the channel-list load, relayed from RadioListController through
     * onStarted, onSucceeded and onFailed.
     */
    public interface OnRadioServiceCallbacks {
        void onLoadingChannelsList();

        void onReadyChannelsList(ArrayList<RadioChannel> channels);

        void onFailedChannelsList(String errorMessage);
    }

    /**
     * onBind returns a new instance for each bind, but every instance reads and changes the same
     * service state.
     */
    public class RadioServiceBinder extends Binder {

        public MediaSessionCompat.Token getMediaSessionToken() {
            return mediaSession.getSessionToken();
        }

        private boolean isRegistered(OnRadioServiceCallbacks callbacks) {
            return mOnRadioServiceCallbacks.contains(callbacks);
        }

        /**
         * Registering the same object twice is ignored because membership is checked first.
         */
        public void registerCallbacks(OnRadioServiceCallbacks callbacks) {

            if (!isRegistered(callbacks)) {
                Log.i(TAG, String.format("%s register listener [%s]",
                        RadioService.this.getClass().getName(), callbacks.getClass().getName()));
                mOnRadioServiceCallbacks.add(callbacks);
            }
        }

        public void unregisterCallbacks(OnRadioServiceCallbacks callbacks) {

            if (isRegistered(callbacks)) {
                Log.i(TAG, String.format("%s unregister listener [%s]",
                        RadioService.this.getClass().getName(), callbacks.getClass().getName()));
                mOnRadioServiceCallbacks.remove(callbacks);
            }
        }

        /**
         * Starts another load; the outcome reaches registered clients through the DataLoadListener
         * methods below.
         */
        public void refreshChannelsList() {
            mRadioListController.getList();
        }

        /**
         * Returns the cached list itself, which is null before the first successful load.
         */
        public ArrayList<RadioChannel> getLoadedChannelsList() {
            return mRadioChannels;
        }

        /**
         * Switches the station without touching play-when-ready. An already playing player
         * continues with the new stream, and a paused one stays paused.
         */
        public void setRadioChannel(RadioChannel radioChannel) {
            RadioService.this.setRadioChannel(radioChannel);
        }

        public RadioChannel getCurrentRadioChannel() {
            return mCurrentRadioChannel;
        }
    }

    @Override
    public void onStarted(BaseController controller) {
        for (OnRadioServiceCallbacks c : mOnRadioServiceCallbacks) {
            Log.i(TAG, String.format(
                    "%s notify onStarted loading data [%s]",
                    getClass().getName(), c.getClass().getName()));
            c.onLoadingChannelsList();
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        // Caches the list before notifying, so skip and getLoadedChannelsList see it. The cast
        // expects the controller's result to be a channel list.
        mRadioChannels = (ArrayList<RadioChannel>) controller.getResult();
        for (OnRadioServiceCallbacks c : mOnRadioServiceCallbacks) {
            Log.i(TAG, String.format(
                    "%s notify onSucceded loading data [%s]",
                    getClass().getName(), c.getClass().getName()));
            c.onReadyChannelsList((ArrayList<RadioChannel>) controller.getResult());
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        for (OnRadioServiceCallbacks c : mOnRadioServiceCallbacks) {
            Log.i(TAG, String.format(
                    "%s notify onFailed loading data [%s]",
                    getClass().getName(), c.getClass().getName()));
            c.onFailedChannelsList(controller.getErrorMessage());
        }
    }

    /**
     * Builds the media notification on top of MediaStyleHelper. The action order is fixed:
     * play/pause toggle, then previous, then next.
     */
    private Notification getNotification(int playbackState, Bitmap radioLogoBitmap) {
        NotificationCompat.Builder builder = MediaStyleHelper.from(this,
                mediaSession, NOTIFICATION_DEFAULT_CHANNEL_ID);
        // Playing shows a pause button; any other state shows a play/pause button, which the
        // session turns into play when not playing.
        if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
            builder.addAction(new NotificationCompat.Action(
                    R.drawable.ic_media_pause,
                    null,
                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                            this,
                            PlaybackStateCompat.ACTION_PAUSE)));
        } else {
            builder.addAction(new NotificationCompat.Action(
                    R.drawable.ic_media_play,
                    null,
                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                            this,
                            PlaybackStateCompat.ACTION_PLAY_PAUSE)));
        }
        builder.addAction(new NotificationCompat.Action(
                R.drawable.ic_media_play_previous,
                null,
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                        this,
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)));
        builder.addAction(new NotificationCompat.Action(
                R.drawable.ic_media_play_next,
                null,
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                        this,
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT)));
        // Compact view shows only action index 0, the play/pause toggle. The cancel button and the
        // delete intent below both stop the service.
        builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(0)
                .setShowCancelButton(true)
                .setCancelButtonIntent(getStopServiceIntent())
                .setMediaSession(mediaSession.getSessionToken()));
        builder.setDeleteIntent(getStopServiceIntent());
        builder.setLargeIcon(radioLogoBitmap);
        builder.setSmallIcon(R.drawable.ic_radio_notification);
        builder.setShowWhen(false);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setChannelId(NOTIFICATION_DEFAULT_CHANNEL_ID);
        return builder.build();
    }

    /**
     * Request code 0 and the same intent on every call yield the same PendingIntent, which
     * delivers ACTION_SERVICE_STOP to onStartCommand.
     */
    private PendingIntent getStopServiceIntent() {
        return PendingIntent.getService(
                this,
                0,
                new Intent(this, RadioService.class).setAction(ACTION_SERVICE_STOP),
                PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Saves the channel, prepares its selected stream, loads its logo asynchronously, resets title
     * and artist, and broadcasts the change. getSelectedStreamIndex must be a valid index into
     * getRadioStreams.
     */
    public void setRadioChannel(RadioChannel radioChannel) {
        mCurrentRadioChannel = radioChannel;
        mPreferences.edit()
                .putString(
                        RADIO_CHANNEL_PREFERENCE,
                        BaseController.getGson().toJson(radioChannel))
                .apply();
        MediaSource mediaSource = buildMediaSource(Uri.parse(
                radioChannel.getRadioStreams().get(
                        radioChannel.getSelectedStreamIndex()).getStreamUrl()));
        // prepare replaces whatever source was loaded; play-when-ready keeps its value.
        exoPlayer.prepare(mediaSource);

        // Until onResourceReady runs, notifications still use the previous channel's bitmap held
        // in mRadioLogoBitmap.
        Glide.with(getApplicationContext())
                .asBitmap()
                .load(mCurrentRadioChannel.getLogoUrl())
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(
                            @NonNull Bitmap resource,
                            @Nullable Transition<? super Bitmap> transition
                    ) {
                        mRadioLogoBitmap = resource;
                        mediaSession.setMetadata(
                                metadataBuilder.putBitmap(
                                        MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                                        mRadioLogoBitmap
                                ).build());
                        NotificationManagerCompat.from(RadioService.this)
                                .notify(
                                        NOTIFICATION_ID,
                                        getNotification(currentPlayBackState, mRadioLogoBitmap));
                    }

                    // When the load is cleared, album art is removed and the notification uses the
                    // bundled radio icon, while mRadioLogoBitmap keeps its old value for later
                    // notifications.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        mediaSession.setMetadata(
                                metadataBuilder.putBitmap(
                                        MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                                        null
                                ).build()
                        );
                        NotificationManagerCompat.from(RadioService.this)
                                .notify(
                                        NOTIFICATION_ID,
                                        getNotification(
                                                currentPlayBackState,
                                                BitmapFactory.decodeResource(
                                                        getResources(),
                                                        R.drawable.ic_radio
                                                )
                                        )
                                );
                    }
                });
        // Empty artist clears an ICY title left from the previous station.
        setMediaSessionMetadata(mCurrentRadioChannel.getName(), "");
        Intent changeRadioStationBroadcastIntent = new Intent(ACTION_CHANGE_RADIO_STATION);
        changeRadioStationBroadcastIntent.putExtra(RADIO_LOGO_URL, mCurrentRadioChannel.getLogoUrl());
        changeRadioStationBroadcastIntent.putExtra(RADIO_NAME, mCurrentRadioChannel.getName());
        changeRadioStationBroadcastIntent.putExtra(RADIO_URL, mCurrentRadioChannel.getRadioUrl());
        sendBroadcast(changeRadioStationBroadcastIntent);
    }

    private void setMediaSessionMetadata(String name, String artist) {
        mediaSession.setMetadata(
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, name)
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                        .build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new RadioServiceBinder();
    }

    /**
     * The list load starts first; its callbacks only touch the cached list and client callbacks.
     * The session callback is created before exoPlayer but only runs after onCreate returns.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");

        mRadioListController = new RadioListController();
        mRadioListController.registerObserver(this);
        mRadioListController.getList();

        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // With nothing stored, no channel is restored and mCurrentRadioChannel stays null; the
        // code below and onPlay check for that.
        mCurrentRadioChannel = BaseController.getGson().fromJson(
                mPreferences.getString(
                        RadioService.RADIO_CHANNEL_PREFERENCE,
                        ""
                ), RadioChannel.class
        );

        // On API 26+ a low-importance notification channel must exist before the foreground
        // notification is posted, and the focus request object is built here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    NOTIFICATION_DEFAULT_CHANNEL_ID,
                    NOTIFICATION_DEFAULT_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_LOW
            );
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(serviceChannel);
            AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            // Asks for full, non-delayed focus. setWillPauseWhenDucked(true) stops the system from
            // ducking automatically, so duck events reach the listener, which halves the volume
            // itself.
            audioFocusRequest =
                    new AudioFocusRequest
                            .Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setOnAudioFocusChangeListener(audioFocusChangeListener)
                            .setAcceptsDelayedFocusGain(false)
                            .setWillPauseWhenDucked(true)
                            .setAudioAttributes(playbackAttributes)
                            .build();
        }
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mediaSession = new MediaSessionCompat(this, "RadioService");
        mediaSession.setFlags(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                        | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Every playback state change goes through this callback: notification buttons, media
        // keys, start intents, noisy audio and focus changes all end up here.
        mediaSessionCallback = new MediaSessionCompat.Callback() {
            @Override
            public void onPause() {
                // Unregisters the noisy receiver only when the player was set to play, matching
                // the registration made when playback started.
                if (exoPlayer.getPlayWhenReady()) {
                    exoPlayer.setPlayWhenReady(false);
                    unregisterReceiver(broadcastReceiver);
                }

                // Position -1 marks it unknown, which suits a live stream; speed is 1.
                mediaSession.setPlaybackState(stateBuilder
                        .setState(PlaybackStateCompat.STATE_PAUSED, -1, 1).build());

                Analytics.trackEventToYandex(
                        "Радио",
                        "{\"Главная\": {\"Нажата кнопка\":\"Остановка\"}}"
                );

                // The field is updated before the notification refresh and the widget broadcast
                // because both read it.
                currentPlayBackState = PlaybackStateCompat.STATE_PAUSED;
                refreshNotificationAndForegroundStatus(currentPlayBackState);
                sendPlaybackStateWithBroadcast();
            }

            @Override
            public void onStop() {
                // Full shutdown: stop playback, give up focus, deactivate the session, remove the
                // notification through the default branch of the refresh, then end the service.
                super.onStop();
                Log.i(TAG, "onStop");

                if (exoPlayer.getPlayWhenReady()) {
                    exoPlayer.setPlayWhenReady(false);
                    unregisterReceiver(broadcastReceiver);
                }

                if (audioFocusRequested) {
                    audioFocusRequested = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        audioManager.abandonAudioFocusRequest(audioFocusRequest);
                    } else {
                        audioManager.abandonAudioFocus(audioFocusChangeListener);
                    }
                }

                mediaSession.setActive(false);
                mediaSession.setPlaybackState(stateBuilder
                        .setState(PlaybackStateCompat.STATE_NONE, -1, 1).build());

                currentPlayBackState = PlaybackStateCompat.STATE_NONE;
                refreshNotificationAndForegroundStatus(currentPlayBackState);
                sendPlaybackStateWithBroadcast();

                stopSelf();
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                Log.i(TAG, "onSkipToNext");
                // Wraps around at the end. With 3 channels, index 0 goes to 1 and index 2 goes to
                // 0. A current channel not found in the list (-1) makes skip do nothing.
                if (mRadioChannels != null && mRadioChannels.size() > 0) {
                    int currentChannelPosition = findChannelPosition(mCurrentRadioChannel, mRadioChannels);
                    if (currentChannelPosition != -1 && currentChannelPosition < mRadioChannels.size() - 1) {
                        setRadioChannel(mRadioChannels.get(currentChannelPosition + 1));
                        // onPlay prepares the same stream again and starts playback if it wasn't
                        // already.
                        onPlay();
                    } else if (currentChannelPosition != -1 && currentChannelPosition == mRadioChannels.size() - 1) {
                        setRadioChannel(mRadioChannels.get(0));
                        onPlay();
                    }
                }
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                Log.i(TAG, "onSkipToPrevious");
                if (mRadioChannels != null && mRadioChannels.size() > 0) {
                    // Wraps backwards: with 3 channels, index 0 goes to 2. Nothing happens when
                    // the current channel isn't in the list.
                    int currentChannelPosition = findChannelPosition(mCurrentRadioChannel, mRadioChannels);
                    if (currentChannelPosition != -1 && currentChannelPosition > 0) {
                        setRadioChannel(mRadioChannels.get(currentChannelPosition - 1));
                        onPlay();
                    } else if (currentChannelPosition != -1 && currentChannelPosition == 0) {
                        setRadioChannel((mRadioChannels.get(mRadioChannels.size() - 1)));
                        onPlay();
                    }
                }
            }

            @Override
            public void onPlay() {
                super.onPlay();

                // With no current channel, play does nothing and no state is sent.
                if (mCurrentRadioChannel != null) {
                    MediaSource mediaSource = buildMediaSource(Uri.parse(mCurrentRadioChannel
                            .getRadioStreams()
                            .get(
                                    mCurrentRadioChannel.getSelectedStreamIndex()
                            ).getStreamUrl()));
                    // A fresh source is prepared on every play, so the stream connection restarts
                    // instead of continuing from buffered audio.
                    exoPlayer.prepare(mediaSource);
                    // Focus, the foreground start, session activation and the noisy receiver are
                    // only set up when the player wasn't already set to play. A repeated play only
                    // refreshes the state.
                    if (!exoPlayer.getPlayWhenReady()) {
                        if (!audioFocusRequested) {
                            audioFocusRequested = true;
                            int audioFocusResult;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                audioFocusResult = audioManager.requestAudioFocus(audioFocusRequest);
                            } else {
                                audioFocusResult = audioManager.requestAudioFocus(
                                        audioFocusChangeListener,
                                        AudioManager.STREAM_MUSIC,
                                        AudioManager.AUDIOFOCUS_GAIN);
                            }
                            // On denial, the method returns before any state change and clears the
                            // flag so a later play can ask again.
                            if (audioFocusResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                                audioFocusRequested = false;
                                return;
                            }
                        }

                        // Starts the service as started rather than only bound, so it outlives
                        // clients. The foreground promise is kept by startForeground in
                        // refreshNotificationAndForegroundStatus below.
                        ContextCompat.startForegroundService(
                                getBaseContext(),
                                new Intent(getBaseContext(), RadioService.class)
                        );
                        mediaSession.setActive(true);

                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

                        // Android 14 requires an explicit export flag for context-registered receivers
                        if (Build.VERSION.SDK_INT >= 34 && getApplicationInfo().targetSdkVersion >= 34) {
                            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
                        } else {
                            registerReceiver(broadcastReceiver, intentFilter);
                        }

                        exoPlayer.setPlayWhenReady(true);
                    }
                    // STATE_PLAYING is reported even while the player is still buffering the newly
                    // prepared source.
                    mediaSession.setPlaybackState(stateBuilder
                            .setState(PlaybackStateCompat.STATE_PLAYING, -1, 1).build());

                    Analytics.trackEventToYandex("Радио",
                            "{\"Главная\": {\"Нажата кнопка\":\"Воспроизведение\"}}");

                    currentPlayBackState = PlaybackStateCompat.STATE_PLAYING;
                    refreshNotificationAndForegroundStatus(currentPlayBackState);
                    sendPlaybackStateWithBroadcast();
                }
            }
        };
        mediaSession.setCallback(mediaSessionCallback);
        // Restores the saved channel's logo and title for the session. The logo is only cached
        // here; no notification is posted until a state change.
        if (mCurrentRadioChannel != null) {
            Glide.with(this.getApplicationContext())
                    .asBitmap()
                    .load(mCurrentRadioChannel.getLogoUrl())
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(
                                @NonNull Bitmap resource,
                                @Nullable Transition<? super Bitmap> transition
                        ) {
                            mRadioLogoBitmap = resource;
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
            setMediaSessionMetadata(mCurrentRadioChannel.getName(), "");

        }
        // Tapping the session or notification opens MainActivity on the radio section, reusing an
        // existing instance.
        Intent activityIntent = new Intent(getApplicationContext(), MainActivity.class);
        activityIntent.setAction("change_section");
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activityIntent.putExtra("selected_drawer_section", Section.Radio.toString());
        mediaSession.setSessionActivity(
                PendingIntent.getActivity(
                        getApplicationContext(),
                        0,
                        activityIntent,
                        PendingIntent.FLAG_IMMUTABLE));
        // Media buttons are routed through MediaButtonReceiver, which forwards them to this
        // service and so to onStartCommand.
        Intent mediaButtonIntent = new Intent(
                Intent.ACTION_MEDIA_BUTTON,
                null,
                getApplicationContext(),
                MediaButtonReceiver.class);
        mediaSession.setMediaButtonReceiver(
                PendingIntent.getBroadcast(getApplicationContext(), 0, mediaButtonIntent,
                        PendingIntent.FLAG_IMMUTABLE)
        );

        exoPlayer = new SimpleExoPlayer.Builder(getBaseContext()).build();
        // Failures while registering the noisy receiver are only printed, so creation continues.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

            // Android 14 requires an explicit export flag for context-registered receivers
            if (Build.VERSION.SDK_INT >= 34 && getApplicationInfo().targetSdkVersion >= 34) {
                registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(broadcastReceiver, intentFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the stream URL in a progressive source over a default data source that sends
     * "AndroidApp" as user agent.
     */
    private MediaSource buildMediaSource(Uri uri) {
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, "AndroidApp");
        ProgressiveMediaSource.Factory progressiveMediaSourceFactory =
                new ProgressiveMediaSource.Factory(dataSourceFactory);
        return progressiveMediaSourceFactory.createMediaSource(MediaItem.fromUri(uri));
    }

    /**
     * Releases the session and player and detaches from the controller so later load results no
     * longer call into this service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            // Already unregistered by a pause or stop.
        }
        mediaSession.release();
        exoPlayer.release();
        if (mRadioListController != null)
            mRadioListController.unregisterObserver(this);
    }

    /**
     * Stop and toggle actions go to the session callback. Anything else is passed to
     * MediaButtonReceiver.handleIntent, which acts only on media key intents, so the plain start
     * intent from onPlay does nothing there. START_REDELIVER_INTENT asks the system to redeliver
     * the last intent if the process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand:" + flags);
        if (intent.getAction() != null && (intent.getAction().equals(ACTION_SERVICE_STOP))) {
            mediaSessionCallback.onStop();
        } else if (
                intent.getAction() != null
                        && (intent.getAction().equals(ACTION_START_SERVICE_AND_PLAY_OR_PAUSE))) {
            if (currentPlayBackState == PlaybackStateCompat.STATE_PLAYING) {
                mediaSessionCallback.onPause();
            } else mediaSessionCallback.onPlay();
        } else {
            MediaButtonReceiver.handleIntent(mediaSession, intent);
        }
        return START_REDELIVER_INTENT;
    }

    /**
     * Matches by id, so a channel restored from preferences still finds its entry in a newly
     * loaded list. It returns -1 for a null channel or no match; otherwise it returns the position
     * from indexOf on the matched element.
     */
    private int findChannelPosition(RadioChannel channel, ArrayList<RadioChannel> channels) {
        int position = -1;
        for (RadioChannel c : channels) {
            if (channel != null && c.getId().equals(channel.getId())) {
                position = channels.indexOf(c);
                break;
            }
        }
        return position;
    }

    /**
     * Maps focus changes to session actions and volume, with isInterruptedBySystem linking a
     * transient loss to the next gain.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    Log.i(TAG, "onAudioFocusChange");
                    switch (focusChange) {
                        // Gain resumes playback only after a transient loss that interrupted
                        // playing audio, and always restores full volume after a duck.
                        case AudioManager.AUDIOFOCUS_GAIN:
                            if (isInterruptedBySystem) {
                                mediaSessionCallback.onPlay();
                                isInterruptedBySystem = false;
                            }
                            exoPlayer.setVolume(1.0f);
                            break;

                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            exoPlayer.setVolume(0.5f);
                            break;

                        // A permanent loss pauses without setting isInterruptedBySystem, so a
                        // later gain does not resume.
                        case AudioManager.AUDIOFOCUS_LOSS:
                            mediaSessionCallback.onPause();
                            break;

                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            // Whether the player was really playing is recorded before pausing, so
                            // the pause keeps foreground status and a later gain knows to resume.
                            isInterruptedBySystem = exoPlayer.isPlaying();
                            mediaSessionCallback.onPause();
                            break;
                    }
                }
            };

    /**
     * Assigned in onCreate; the receiver, focus listener and onStartCommand all call into it.
     */
    private MediaSessionCompat.Callback mediaSessionCallback;

    /**
     * Keeps the notification, foreground status and ICY listener in step with the state: PLAYING,
     * PAUSED, or anything else, which is treated as stopped.
     */
    void refreshNotificationAndForegroundStatus(int playbackState) {
        Log.i(TAG, String.format("refreshNotificationAndForegroundStatus = %s", playbackState));
        switch (playbackState) {
            case PlaybackStateCompat.STATE_PLAYING: {
                exoPlayer.addListener(metadataOutputListener);
                // The overload with a foreground service type is used from API 33 on, declaring
                // the service as media playback.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    startForeground(NOTIFICATION_ID, getNotification(playbackState, mRadioLogoBitmap));
                } else {
                    startForeground(
                            NOTIFICATION_ID,
                            getNotification(playbackState, mRadioLogoBitmap),
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                }
                break;
            }

            case PlaybackStateCompat.STATE_PAUSED: {
                // Pausing resets the artist, dropping the last ICY title, and keeps the channel
                // name as title or empty when there is no channel.
                setMediaSessionMetadata((mCurrentRadioChannel == null ? "" : mCurrentRadioChannel.getName()), "");

                NotificationManagerCompat.from(RadioService.this)
                        .notify(
                                NOTIFICATION_ID,
                                getNotification(playbackState, mRadioLogoBitmap));
                // After a system-caused pause the service stays in the foreground and keeps
                // listening for metadata, expecting a resume on focus gain.
                if (!isInterruptedBySystem) {
                    // false keeps the notification visible so the user can resume from it.
                    stopForeground(false);
                    removeMetadataListener();
                }
                break;
            }

            default: {
                // Stop and any other state remove the notification along with foreground status.
                stopForeground(true);
                removeMetadataListener();
                break;
            }
        }
    }

    private void removeMetadataListener() {
        if (metadataOutputListener != null)
            exoPlayer.removeListener(metadataOutputListener);
    }

    /**
     * Explicit target class, so only the widget provider receives the current state.
     */
    private void sendPlaybackStateWithBroadcast() {
        sendBroadcast(
                (new Intent(ACTION_PLAYBACK_STATE)).setClass(this, RadioSmallWidgetProvider.class).putExtra("PLAYBACK_STATE", currentPlayBackState)
        );
    }
}
