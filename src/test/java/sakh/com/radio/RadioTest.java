/*
 * Exercises the radio feature end to end against the real RadioService. Before each test the
 * service is created and its binder is registered, so every bind from the main screen, the channel
 * list or the widget reaches this same instance. Tests drive the service through the drawer menu,
 * the list screen, widget broadcasts and the media-session callback. They read results from the
 * binder, the session's playback state, shared preferences, drawable resource ids and the served
 * request log. CHANNELS holds three channels in a fixed order, and selection, search and
 * next/previous wrapping all rely on that order.
 */
package sakh.com.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.session.MediaController;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.mivario.app.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaController;

import java.lang.reflect.Field;
import java.util.function.Consumer;

import sakh.com.main.BaseController;
import sakh.com.main.MainActivity;
import sakh.com.radio.widget.RadioSmallWidgetProvider;
import sakh.com.testing.ScreenTest;

public class RadioTest extends ScreenTest {

    /**
     * ROCK is both the first entry of CHANNELS and, parsed on its own, a restored channel. Its two
     * streams give the quality dialog two choices, and its url field is HTML whose link text
     * appears in the player.
     */
    private static final String ROCK = "{\"id\":\"1\",\"name\":\"Рок волна\",\"description\":\"Классика\",\"categories\":[\"Рок\"],"
            + "\"url\":\"<a href='https://rock.example'>rock.example</a>\","
            + "\"streams\":[{\"title\":\"128 кбит/с\",\"url\":\"https://localhost:1/rock128\"},{\"title\":\"64 кбит/с\",\"url\":\"https://localhost:1/rock64\"}]}";
    /**
     * Channel 3 has an empty description and no categories, so the list and search have to cope
     * with missing fields.
     */
    private static final String CHANNELS = "{\"error\":false,\"content\":[" + ROCK + ","
            + "{\"id\":\"2\",\"name\":\"Джаз\",\"description\":\"FM\",\"categories\":[\"Блюз\"],\"streams\":[{\"title\":\"128\",\"url\":\"https://localhost:1/jazz\"}]},"
            + "{\"id\":\"3\",\"name\":\"Шансон\",\"description\":\"\",\"streams\":[{\"title\":\"128\",\"url\":\"https://localhost:1/chanson\"}]}]}";

    private final Application mApp = RuntimeEnvironment.getApplication();
    private ServiceController<RadioService> mService;
    private RadioService.RadioServiceBinder mBinder;

    /** Does the system's part: creates the service and hands its binder to whoever binds to it. */
    @Before
    public void startTheService() {
        mService = Robolectric.buildService(RadioService.class).create();
        // Calling onBind directly yields the binder the tests use to set channels and read state,
        // without waiting for a real bind.
        mBinder = (RadioService.RadioServiceBinder) mService.get().onBind(new Intent(mApp, RadioService.class));
        // From here on, any bindService for RadioService returns mBinder, so the activities and
        // the test share one service.
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, RadioService.class), mBinder);
    }

    private MainActivity openRadio() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.radio, 0);
        settle(300);
        return main;
    }

    private RadioListActivity openList() throws InterruptedException {
        RadioListActivity activity = Robolectric.buildActivity(RadioListActivity.class).setup().get();
        settle(300);
        return activity;
    }

    private int playbackState() {
        // Reads the state through a fresh controller on the service's session token. A null state,
        // as before any playback, is reported as STATE_NONE, so callers always compare plain ints.
        PlaybackStateCompat state = new MediaControllerCompat(mApp, mBinder.getMediaSessionToken()).getPlaybackState();
        return state == null ? PlaybackStateCompat.STATE_NONE : state.getState();
    }

    /** The intent the widget's button sends, as the system hands it to the running service. */
    private void tapWidget() {
        // Cleared first so that getNextStartedService returns the start caused by this broadcast
        // and not an earlier one.
        shadowOf(mApp).clearStartedServices();
        mApp.sendBroadcast(new Intent("LOCAL_ACTION_PLAY_PAUSE").setClass(mApp, RadioSmallWidgetProvider.class));
        // The broadcast is delivered on the main looper, which must idle before the provider's
        // service start is recorded.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(mApp).getNextStartedService();
        // Robolectric records the start without running it, so the recorded intent is handed to
        // onStartCommand by hand.
        mService.get().onStartCommand(started, 0, 1);
    }

    private static int imageOf(ImageView view) {
        // Identifies a drawable by the resource id it was created from, which lets the image be
        // compared with R.drawable constants.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void withoutAChannelTheSectionOpensTheListWhereAClickSelectsTheChannel() throws Exception {
        serveLegacy("/radio/list", CHANNELS);
        MainActivity main = openRadio();

        // With no channel stored, opening the section starts the list screen instead of showing
        // the player.
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(RadioListActivity.class.getName(), list.getComponent().getClassName());
        RadioListActivity activity = Robolectric.buildActivity(RadioListActivity.class, list).setup().get();
        assertTrue(waitUntil(() -> screenText(activity).contains("Шансон")));
        ((RecyclerView) activity.findViewById(R.id.radioList)).findViewHolderForAdapterPosition(1).itemView.performClick();
        settle(100);

        assertEquals("2", mBinder.getCurrentRadioChannel().getId());
        // The chosen channel is stored as JSON under RADIO_CHANNEL_PREFERENCE, so the quoted name
        // appears in the stored string.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mApp)
                .getString(RadioService.RADIO_CHANNEL_PREFERENCE, "").contains("\"Джаз\""));
        // The list must have been fetched under the legacy prefix shown in the request log.
        assertTrue(requests().contains("GET /android/ghsJKds78dfsdg/radio/list"));
    }

    @Test
    public void playerShowsTheChannelAndFollowsTheSessionAndTheStreamTitle() throws Exception {
        serveLegacy("/radio/list", CHANNELS);
        // A channel set before the section opens makes it show the player, so no activity is
        // started.
        mBinder.setRadioChannel(BaseController.getGson().fromJson(ROCK, RadioChannel.class));
        MainActivity main = openRadio();

        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(screenText(main).contains("rock.example"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.select_quality_ico).getVisibility());
        assertTrue(main.findViewById(R.id.play_next).isEnabled());

        // The first tap starts playback, and the button is expected to switch to the pause
        // selector once the session reports playing.
        tapWidget();
        settle(100);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, playbackState());
        assertEquals(R.drawable.selector_pause, imageOf(main.findViewById(R.id.play_pause)));
        // A stream-metadata broadcast carrying an artist replaces the title line. After the pause
        // below, the title is expected to be empty.
        mApp.sendBroadcast(new Intent(RadioService.ACTION_CHANGE_STREAM_METADATA)
                .putExtra(MediaMetadataCompat.METADATA_KEY_ARTIST, "Кино - Кукушка"));
        settle(50);
        assertEquals("Кино - Кукушка", ((TextView) main.findViewById(R.id.title)).getText().toString());

        tapWidget();
        settle(100);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, playbackState());
        assertEquals(R.drawable.selector_play, imageOf(main.findViewById(R.id.play_pause)));
        assertEquals("", ((TextView) main.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void widgetShowsThePlaybackStateTheServiceBroadcasts() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(mApp);
        // Creates a widget instance with the 1x1 layout so that its views can be read back by id
        // after the service broadcasts.
        int id = shadowOf(widgets).createWidget(RadioSmallWidgetProvider.class, R.layout.radio_widget_1x1);
        mBinder.setRadioChannel(BaseController.getGson().fromJson(ROCK, RadioChannel.class));

        tapWidget();
        settle(50);
        assertEquals(R.drawable.selector_pause, imageOf(shadowOf(widgets).getViewFor(id).findViewById(R.id.play_btn)));

        // The stop arrives as an intent that the service handles itself. Afterwards the session
        // must report no state and the service must have stopped itself.
        mService.get().onStartCommand(new Intent(mApp, RadioService.class).setAction(RadioService.ACTION_SERVICE_STOP), 0, 2);
        settle(50);
        assertEquals(PlaybackStateCompat.STATE_NONE, playbackState());
        assertTrue(shadowOf(mService.get()).isStoppedBySelf());
    }

    private static int page(RadioListActivity activity) {
        return ((ViewFlipper) activity.findViewById(R.id.flipper)).getDisplayedChild();
    }

    private static RecyclerView.ViewHolder row(RadioListActivity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.radioList)).findViewHolderForAdapterPosition(position);
    }

    /**
     * Media buttons and controllers reach the session's callback through the system's session
     * service, which Robolectric lacks; this hands the command to the callback the service set.
     */
    private void sessionCommand(Consumer<MediaSessionCompat.Callback> command) throws Exception {
        // Reads the private mediaSessionCallback field by reflection, so renaming that field makes
        // this helper throw NoSuchFieldException.
        Field callback = RadioService.class.getDeclaredField("mediaSessionCallback");
        callback.setAccessible(true);
        command.accept((MediaSessionCompat.Callback) callback.get(mService.get()));
    }

    @Test
    public void searchMatchesAcrossNameDescriptionAndCategoriesAndAnEmptyQueryRestoresAll() throws Exception {
        serveLegacy("/radio/list", CHANNELS);
        RadioListActivity activity = openList();
        RadioListFragment list = (RadioListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        RecyclerView rows = activity.findViewById(R.id.radioList);

        // ЗF is expected to match only Джаз. That holds when the name and description are compared
        // as one joined string ignoring case: Джаз followed by FM contains зF.
        list.onQueryTextChange("ЗF");
        settle(50);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(screenText(activity).contains("Джаз"));
        // поп matches no channel, so the flipper is expected to show page 2. The empty query then
        // returns it to page 1 with all three rows.
        list.onQueryTextChange("поп");
        assertEquals(2, page(activity));
        list.onQueryTextChange("");
        settle(50);
        assertEquals(1, page(activity));
        assertEquals(3, rows.getAdapter().getItemCount());
    }

    @Test
    public void failedListShowsTheErrorPageAndRetryLoadsIt() throws Exception {
        serveLegacy("/radio/list", "{\"error\":true,\"error_text\":\"Сервис недоступен\"}");
        RadioListActivity activity = openList();
        // Page 3 of the flipper is the page shown when the answer carries the error flag.
        assertEquals(3, page(activity));

        // The answer is replaced before retry, so the rows appearing proves that retry issued a
        // new request.
        serveLegacy("/radio/list", CHANNELS);
        activity.findViewById(R.id.retry_button).performClick();

        assertTrue(waitUntil(() -> page(activity) == 1));
        assertTrue(screenText(activity).contains("Рок волна"));
    }

    @Test
    public void aClosedListStopsFollowingThePlayback() throws Exception {
        serveLegacy("/radio/list", CHANNELS);
        ActivityController<RadioListActivity> list = Robolectric.buildActivity(RadioListActivity.class).setup();
        settle(300);
        RadioListFragment fragment = (RadioListFragment) list.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The fragment's compat controller wraps a framework MediaController, whose shadow exposes
        // the callbacks registered on it.
        ShadowMediaController session = shadowOf((MediaController) fragment.mediaController.getMediaController());
        assertEquals(1, session.getCallbacks().size());

        // Destroying the list activity must unregister the fragment's single callback and leave
        // none.
        list.destroy();
        assertTrue(session.getCallbacks().isEmpty());
    }

    @Test
    public void chosenQualityIsKeptWithTheChannelForTheNextServiceStart() throws Exception {
        serveLegacy("/radio/list", CHANNELS);
        RadioListActivity activity = openList();
        // A long click on the first row, Рок волна, opens its quality dialog.
        row(activity, 0).itemView.performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 is the second of ROCK's two streams.
        dialog.getListView().performItemClick(null, 1, 1);
        settle(50);

        // A second, freshly created service must report channel 1 with stream index 1, so the
        // choice has to outlive the running instance.
        RadioService restarted = Robolectric.buildService(RadioService.class).create().get();
        RadioChannel channel = ((RadioService.RadioServiceBinder) restarted.onBind(new Intent())).getCurrentRadioChannel();
        assertEquals("1", channel.getId());
        assertEquals(1, channel.getSelectedStreamIndex());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void nextAndPreviousWrapAroundTheLoadedListFromARestoredChannel() throws Exception {
        serveLegacy("/radio/list", CHANNELS);
        // Loads the channel list into the service first, because next and previous move within
        // this loaded list.
        mBinder.refreshChannelsList();
        assertTrue(waitUntil(() -> mBinder.getLoadedChannelsList() != null));
        // The restored channel carries only id 3 and one stream, yet it must be located in the
        // loaded list by its id.
        mBinder.setRadioChannel(BaseController.getGson().fromJson("{\"id\":\"3\",\"streams\":[{\"url\":\"https://localhost:1/c\"}]}", RadioChannel.class));

        // Id 3 is the last of the three channels. Next wraps to 1 and starts playback, previous
        // goes back to 3, and previous again reaches 2.
        sessionCommand(MediaSessionCompat.Callback::onSkipToNext);
        assertEquals("1", mBinder.getCurrentRadioChannel().getId());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, playbackState());
        sessionCommand(MediaSessionCompat.Callback::onSkipToPrevious);
        assertEquals("3", mBinder.getCurrentRadioChannel().getId());
        sessionCommand(MediaSessionCompat.Callback::onSkipToPrevious);
        assertEquals("2", mBinder.getCurrentRadioChannel().getId());
    }
}
