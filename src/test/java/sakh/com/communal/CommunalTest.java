/*
 * Robolectric screen tests of the communal section, which loads an area list, then a date list,
 * then the events for one date and area. Each test registers canned JSON answers with serveLegacy
 * before anything is requested, opens the section from the navigation drawer of MainActivity, and
 * then polls the collected screen text with waitUntil until the awaited content appears. Events
 * are served at /frs/<date id>/<area id>, so the path a test serves decides which date and area
 * the screen has to ask for. The chosen area id is kept in default shared preferences under
 * SELECTED_AREA_ID.
 */
package sakh.com.communal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sakh.com.communal.notification.AddNotificationActivity;
import sakh.com.main.MainActivity;
import sakh.com.main.SakhApp;
import sakh.com.testing.ScreenTest;

public class CommunalTest extends ScreenTest {

    /**
     * Two areas with ids "1" and "2". Spinner position 1 therefore stands for id "2", which the
     * area tests rely on.
     */
    private static final String AREAS = "{\"error\":false,\"content\":[{\"id\":\"1\",\"name\":\"Центр\"},{\"id\":\"2\",\"name\":\"Север\"}]}";
    /**
     * A single date with id d1, so event requests go to /frs/d1/<area id>.
     */
    private static final String DATES = "{\"error\":false,\"content\":[{\"id\":\"d1\",\"name\":\"Сегодня\"}]}";

    /**
     * Builds an events answer with one list entry and one help entry. Only the entry title varies,
     * and tests wait for it to tell which area's answer reached the screen.
     */
    private static String events(String title) {
        return "{\"error\":false,\"content\":{\"list\":[{\"category\":\"Электричество\",\"title\":\"" + title + "\",\"text\":\"с 9:00 до 17:00\"}],"
                + "\"spravka\":[{\"title\":\"Аварийная служба\",\"description\":\"Круглосуточно\",\"phone\":\"+70000000003\"}]}}";
    }

    /**
     * Areas and dates are served before the activity is built because opening the section fetches
     * them. performIdentifierAction selects the drawer item as a tap would. The method returns
     * without waiting, so every caller waits for the content it expects.
     */
    private static MainActivity openCommunal() throws Exception {
        serveLegacy("/frs/areas", AREAS);
        serveLegacy("/frs", DATES);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.communal, 0);
        return activity;
    }

    /**
     * Collects the text of every TextView under the view, depth first, one per line. For example,
     * a layout holding two labels "a" and "b" gives "a\nb\n". It serves dialogs, whose views sit
     * outside the activity that screenText reads.
     */
    private static String text(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView)
            text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                text.append(text(((ViewGroup) view).getChildAt(i)));
        return text.toString();
    }

    @Test
    public void areasThenDatesThenTheDaysEventsAreShown() throws Exception {
        // Only area 1 on date d1 has events, so the entry appears only if the first area and the
        // only date were requested.
        serveLegacy("/frs/d1/1", events("ул. Лесная"));

        MainActivity activity = openCommunal();

        // waitUntil reports whether the condition came true. The area and date names are checked
        // only after the events arrive, once the whole chain has loaded.
        assertTrue(waitUntil(() -> screenText(activity).contains("ул. Лесная")));
        String text = screenText(activity);
        assertTrue(text, text.contains("Центр"));
        assertTrue(text, text.contains("Сегодня"));
        assertTrue(text, text.contains("Электричество"));
        assertTrue(text, text.contains("с 9:00 до 17:00"));
    }

    @Test
    public void anotherAreaIsRememberedAndItsEventsAreShown() throws Exception {
        serveLegacy("/frs/d1/1", events("ул. Лесная"));
        // Each area gets its own title, so the second title can only come from the request for
        // area 2.
        serveLegacy("/frs/d1/2", events("ул. Северная"));
        MainActivity activity = openCommunal();
        assertTrue(waitUntil(() -> screenText(activity).contains("ул. Лесная")));

        ((Spinner) activity.findViewById(R.id.area_spinner)).setSelection(1);

        // After position 1 is chosen, the screen must request /frs/d1/2.
        assertTrue(waitUntil(() -> screenText(activity).contains("ул. Северная")));
        // The stored value is the area id "2", not the spinner position 1.
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(activity).getString("SELECTED_AREA_ID", null));
    }

    @Test
    public void theRememberedAreaIsSelectedOnOpening() throws Exception {
        // commit() writes synchronously, so the id is stored before the activity reads it. Only
        // /frs/d1/2 is served, so events appear only if the stored area is used on opening.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("SELECTED_AREA_ID", "2").commit();
        serveLegacy("/frs/d1/2", events("ул. Северная"));

        MainActivity activity = openCommunal();

        assertTrue(waitUntil(() -> screenText(activity).contains("ул. Северная")));
        // Position 1 is where id "2" sits in AREAS.
        assertEquals(1, ((Spinner) activity.findViewById(R.id.area_spinner)).getSelectedItemPosition());
    }

    @Test
    public void withThreeDatesTheSecondOpensFirst() throws Exception {
        // Three dates and no events are served, so the test waits only for the date titles.
        serveLegacy("/frs", "{\"error\":false,\"content\":[{\"id\":\"d0\",\"name\":\"Вчера\"},{\"id\":\"d1\",\"name\":\"Сегодня\"},{\"id\":\"d2\",\"name\":\"Завтра\"}]}");
        serveLegacy("/frs/areas", AREAS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.communal, 0);

        assertTrue(waitUntil(() -> screenText(activity).contains("Завтра")));
        // With three dates the pager starts on index 1, the middle date.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void helpShowsTheServicesOfTheDay() throws Exception {
        serveLegacy("/frs/d1/1", events("ул. Лесная"));
        MainActivity activity = openCommunal();
        assertTrue(waitUntil(() -> screenText(activity).contains("ул. Лесная")));

        // settle gives the dialog time to show before the latest dialog is read.
        shadowOf(activity).clickMenuItem(R.id.info);
        settle(100);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's decor view is walked with text(), because screenText reads only the
        // activity.
        String text = text(dialog.getWindow().getDecorView());
        assertTrue(text, text.contains("Аварийная служба"));
        assertTrue(text, text.contains("Круглосуточно"));
    }

    @Test
    public void subscribingOpensTheNotificationFormWithTheAppsCookies() throws Exception {
        // The AccountManager shadow gets an account of the app's type before the section opens.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("ivanov", SakhApp.ACCOUNT_TYPE));
        serveLegacy("/frs/d1/1", events("ул. Лесная"));
        MainActivity main = openCommunal();
        assertTrue(waitUntil(() -> screenText(main).contains("ул. Лесная")));

        shadowOf(main).clickMenuItem(R.id.notification);
        // Robolectric records the started intent without launching it, so the form activity is
        // built from that intent by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AddNotificationActivity.class.getName(), intent.getComponent().getClassName());
        AddNotificationActivity activity = Robolectric.buildActivity(AddNotificationActivity.class, intent).setup().get();

        WebView webView = activity.findViewById(R.id.webView);
        assertEquals(sPortalUrl + "/hcs/subscriptions/webview", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Подписаться на уведомления", activity.getSupportActionBar().getTitle().toString());
        // The form screen is expected to have put a guid cookie into the shared CookieManager for
        // the portal URL.
        assertTrue(CookieManager.getInstance().getCookie(sPortalUrl).contains("guid="));
    }

    @Test
    public void anAreasErrorShowsTheServersTextAndRetryAsksAgain() throws Exception {
        // An error answer carries error_text, and the screen is expected to show that text.
        serveLegacy("/frs/areas", "{\"error\":true,\"error_text\":\"Сервис недоступен\"}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.communal, 0);
        assertTrue(waitUntil(() -> screenText(activity).contains("Сервис недоступен")));
        // The working answers replace the error only after the error is on screen, so the first
        // request surely got the error and only the retry can bring the events.
        serveLegacy("/frs/areas", AREAS);
        serveLegacy("/frs", DATES);
        serveLegacy("/frs/d1/1", events("ул. Лесная"));

        activity.findViewById(R.id.retry_button).performClick();

        assertTrue(waitUntil(() -> screenText(activity).contains("ул. Лесная")));
    }
}
