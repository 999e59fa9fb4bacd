/*
 * Drives the settings screens as a user would. It signs in through the login screen against a
 * stubbed portal answer, reaches settings through the main screen's drawer and taps preference
 * rows found in the list adapter. A setting kept on the server is checked three ways together: the
 * request recorded in requests(), the value left in the default shared preferences and the
 * switch's checked state. Every opened screen is followed by settle so that posted work runs
 * before the assertions. Separate tests cover local settings and the city, a server switch online
 * and offline, account values, the subscriptions screen signed out and in, and silent hours.
 */
package sakh.com.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import sakh.com.authenticate.LoginActivity;
import sakh.com.main.MainActivity;
import sakh.com.main.SakhApp;
import sakh.com.subscribes.SubscribesActivity;
import sakh.com.testing.ScreenTest;

public class SettingsTest extends ScreenTest {

    /** Signs in through the app's own sign-in screen, with the portal's answer for this user. */
    private static void signIn(String name) throws Exception {
        // The stubbed answer carries the name that is typed into the form. waitUntil then polls
        // SakhApp::isAccountExists, and the assertion fails if no account appears.
        serve("/login", "{\"error\":false,\"content\":[{\"UserDetails\":{\"id\":7,\"name\":\"" + name
                + "\",\"balance\":150,\"token\":\"t0k3n\"}}]}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.login_button).performClick();
        assertTrue(waitUntil(SakhApp::isAccountExists));
    }

    /** The settings screen as the drawer's item opens it. */
    private static SettingsActivity openSettings() throws Exception {
        // The drawer's settings item must start SettingsActivity, and the screen is built from
        // that very intent so its extras match what the drawer sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.settings, 0);
        settle(100);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        settle(100);
        return settings;
    }

    /**
     * Checks the target class before building, so a tap that started some other screen fails here
     * rather than building the wrong screen from its intent.
     */
    private static <T extends Activity> T open(Intent intent, Class<T> type) throws Exception {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(100);
        return activity;
    }

    private static Preference preference(Activity activity, String key) {
        // The screen is a framework PreferenceFragment placed in android.R.id.content, so it is
        // looked up through the platform fragment manager, not the support one. The lookup gives
        // null for a key that isn't on the screen.
        return ((PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content)).findPreference(key);
    }

    /** Taps the row of the preference, as the user does on the list. */
    private static void click(Activity activity, String key) {
        // performItemClick goes through the list's item-click handling, as a tap on the row would.
        ListView list = activity.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        // Rows that aren't Preference objects, such as headers, are skipped. The first row whose
        // key matches is tapped and the method returns, so with duplicate keys only the first row
        // is tapped.
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        // A key with no row fails the test and names the key.
        throw new AssertionError("no row " + key);
    }

    private static SharedPreferences preferences() {
        // The app-wide default preferences, reached through the application context, hold the
        // values that every settings screen here stores.
        return PreferenceManager.getDefaultSharedPreferences(SakhApp.getContext());
    }

    @Test
    public void remoteSwitchIsChangedOnTheServerWhichHasTheLastWord() throws Exception {
        // The server answers the switch-on request with value false, so the test expects the
        // switch to follow the server, not the tap.
        serveLegacy("/settings/news/true", "{\"error\":false,\"content\":{\"key\":\"news\",\"value\":\"false\"}}");
        SettingsActivity settings = openSettings();

        click(settings, "news");

        // The switch is disabled right after the tap while its request is out, and being enabled
        // again is the sign that the answer was applied.
        assertFalse(preference(settings, "news").isEnabled());
        assertTrue(waitUntil(() -> preference(settings, "news").isEnabled()));
        assertTrue(requests().contains("GET /android/ghsJKds78dfsdg/settings/news/true"));
        assertFalse(preferences().getBoolean("news", true));
        assertFalse(((TwoStatePreference) preference(settings, "news")).isChecked());
    }

    @Test
    public void remoteSwitchIsRefusedOfflineAndTurnsBackOnAServerError() throws Exception {
        serveLegacy("/settings/news_main/true", "{\"error\":true,\"error_text\":\"Ошибка сервера\"}");
        SettingsActivity settings = openSettings();
        ConnectivityManager connectivity = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();

        // With no active network, the tap must show the connection toast and store nothing under
        // the key.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(settings, "news_main");
        assertEquals("Для изменения данной настройки необходимо интернет соединение", ShadowToast.getTextOfLatestToast());
        assertFalse(preferences().contains("news_main"));

        // The network saved earlier is restored so that the second tap reaches the server. Its
        // error answer must leave the switch off and false stored.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        click(settings, "news_main");
        assertTrue(waitUntil(() -> requests().contains("GET /android/ghsJKds78dfsdg/settings/news_main/true")));
        assertTrue(waitUntil(() -> preference(settings, "news_main").isEnabled()));
        assertFalse(preferences().getBoolean("news_main", true));
        assertFalse(((TwoStatePreference) preference(settings, "news_main")).isChecked());
    }

    @Test
    public void signedInSettingsScreensShowTheAccountsValuesFromTheServer() throws Exception {
        // The account's settings list has news and market on, and each screen's switch becomes
        // checked only once that list has been applied.
        serveLegacy("/settings", "{\"error\":false,\"content\":[{\"key\":\"news\",\"value\":\"true\"},{\"key\":\"market\",\"value\":\"true\"}]}");
        signIn("ivanov");
        SettingsActivity settings = openSettings();
        assertTrue(waitUntil(() -> ((TwoStatePreference) preference(settings, "news")).isChecked()));

        // The subscriptions screen is built from the intent that the row started, and it reads its
        // own key, market, from the same answer.
        click(settings, "subscribes");
        SettingsSubscribesActivity subscribes = open(shadowOf(settings).getNextStartedActivity(), SettingsSubscribesActivity.class);
        assertTrue(waitUntil(() -> ((TwoStatePreference) preference(subscribes, "market")).isChecked()));
    }

    @Test
    public void localSettingsStayOnTheDeviceExceptTheCityWhichIsSent() throws Exception {
        serveLegacy("/city_location", "{\"error\":false}");
        SettingsActivity settings = openSettings();
        // An empty file in the cache directory shows whether clearing the cache deletes files.
        File cached = new File(settings.getCacheDir(), "page.html");
        assertTrue(cached.createNewFile());

        click(settings, "is_save_last_app_section");
        assertTrue(preferences().getBoolean("is_save_last_app_section", false));

        click(settings, "clearCache");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(50);
        assertFalse(cached.exists());
        assertFalse(requests().stream().anyMatch(r -> r.contains("/settings/")));

        click(settings, "cityKey");
        AlertDialog cities = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the fourth entry of the city list. The stored value must be "hl", the
        // manual-selection flag must be set, and the city must be posted as form data.
        shadowOf(cities).clickOnItem(3);
        // The list preference posts its dismissal to the dialog's window, which the host doesn't run.
        cities.dismiss();
        settle(50);
        assertEquals("hl", preferences().getString("cityKey", null));
        assertTrue(preferences().getBoolean("city_manual_selected", false));
        assertTrue(waitUntil(() -> requests().contains("POST /android/ghsJKds78dfsdg/city_location city=hl")));

        // The action bar's home item finishes the settings screen.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void subscriptionsOfferAccountOnlySettingsToTheSignedInOnly() throws Exception {
        SettingsActivity settings = openSettings();
        click(settings, "subscribes");
        // One intent is reused for both screens, so any difference between them comes only from
        // the account state.
        Intent subscribesIntent = shadowOf(settings).getNextStartedActivity();

        SettingsSubscribesActivity signedOut = open(subscribesIntent, SettingsSubscribesActivity.class);
        // Signed out, the account-only keys are absent, so the lookup returns null.
        assertNull(preference(signedOut, "privatki"));
        assertNull(preference(signedOut, "market_subscribes"));

        signIn("ivanov");
        SettingsSubscribesActivity signedIn = open(subscribesIntent, SettingsSubscribesActivity.class);
        click(signedIn, "market_subscribes");
        Intent list = shadowOf(signedIn).getNextStartedActivity();
        assertEquals(SubscribesActivity.class.getName(), list.getComponent().getClassName());
        // A non-null resolveActivity shows that the started screen is declared for this package.
        assertNotNull(signedIn.getPackageManager().resolveActivity(list, 0));
        assertEquals("market", list.getStringExtra(SubscribesActivity.SUBSCRIBES_SECTION));
        assertEquals("Подписки: Объявления", list.getStringExtra("title_activity"));

        // After sign-in the privatki switch is a server setting, and a tap sends its request.
        serveLegacy("/settings/privatki/true", "{\"error\":false,\"content\":{\"key\":\"privatki\",\"value\":\"true\"}}");
        click(signedIn, "privatki");
        assertTrue(waitUntil(() -> requests().contains("GET /android/ghsJKds78dfsdg/settings/privatki/true")));
    }

    @Test
    public void silentHoursAreKeptAsTheyAreSet() throws Exception {
        SettingsActivity settings = openSettings();
        click(settings, "silentHours");
        Intent intent = shadowOf(settings).getNextStartedActivity();

        SilentModeActivity silent = open(intent, SilentModeActivity.class);
        // On first open, the start field reads 00:00 and sound-off is checked.
        assertEquals("00:00", ((EditText) silent.findViewById(R.id.timeFrom)).getText().toString());
        assertTrue(((CheckBox) silent.findViewById(R.id.soundOff)).isChecked());
        silent.findViewById(R.id.soundOff).performClick();
        silent.findViewById(R.id.timeFrom).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker is set to 7:05 and confirmed. The field then shows "7:05": hours are unpadded
        // and minutes have two digits.
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("7:05", ((EditText) silent.findViewById(R.id.timeFrom)).getText().toString());

        // A second screen built from the same intent must read back the stored values: start 7:05,
        // end still 00:00, sound-off cleared by the earlier click, vibration-off still checked.
        SilentModeActivity again = open(intent, SilentModeActivity.class);
        assertEquals("7:05", ((EditText) again.findViewById(R.id.timeFrom)).getText().toString());
        assertEquals("00:00", ((EditText) again.findViewById(R.id.timeTo)).getText().toString());
        assertFalse(((CheckBox) again.findViewById(R.id.soundOff)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.vibrationOff)).isChecked());
        assertFalse(preferences().getBoolean(SilentModeActivity.SILENT_SOUND_OFF, true));
    }
}
