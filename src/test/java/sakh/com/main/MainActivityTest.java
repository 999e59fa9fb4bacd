/*
 * Tests the main activity: the start feed loaded from the server, the server's error text, drawer
 * sections with back presses, a CHANGE_SECTION launch intent, and signing in from the drawer
 * header. launch builds and resumes the activity without settling, so each test waits for what it
 * needs with waitUntil or settle. The sign-in test drives the login screen by hand and then brings
 * the main activity back to the front.
 */
package sakh.com.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import sakh.com.authenticate.LoginActivity;
import sakh.com.horoscope.HoroscopePagesFragment;
import sakh.com.testing.ScreenTest;
import sakh.com.weather.WeatherPagesFragment;

public class MainActivityTest extends ScreenTest {

    /**
     * The path of the feed that the main page requests at launch, with last_section=Main.
     */
    private static final String START_FEED = "/main_page_sakhcom/index?last_section=Main";

    private static MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static Intent mainIntent() {
        return new Intent(Intent.ACTION_MAIN);
    }

    /**
     * Sends the back key as a down event followed by an up event, as a real key press does.
     */
    private static void pressBack(MainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void launchShowsTheMainPageFromTheServersAnswer() throws Exception {
        serve(START_FEED, "{\"error\":false,\"response\":[{\"type\":\"MarketSection\",\"title\":\"Барахолка\","
                + "\"item_view_type\":\"List_Horizontal\",\"items\":[{\"type\":\"MarketItem\",\"id\":\"101\","
                + "\"title\":\"Велосипед горный\",\"price\":\"12 000\"}]}]}");

        MainActivity activity = launch(mainIntent());

        // The item title comes from the section's items array and the heading from its title.
        assertTrue(waitUntil(() -> screenText(activity).contains("Велосипед горный")));
        assertTrue(screenText(activity).contains("Барахолка"));
        assertEquals("Главная", activity.getTitle().toString());
    }

    @Test
    public void serversErrorTextReachesTheScreenOnce() throws Exception {
        serve(START_FEED, "{\"error\":true,\"error_text\":\"Раздел временно недоступен\"}");

        MainActivity activity = launch(mainIntent());

        assertTrue(waitUntil(() -> screenText(activity).contains("Раздел временно недоступен")));
        String text = screenText(activity);
        // Equal first and last positions mean the error text appears exactly once on screen.
        assertEquals(text.indexOf("Раздел временно недоступен"), text.lastIndexOf("Раздел временно недоступен"));
    }

    @Test
    public void drawerItemOpensItsSectionAndBackTwiceEnds() throws Exception {
        MainActivity activity = launch(mainIntent());
        NavigationView nav = activity.findViewById(R.id.nav_view);

        nav.getMenu().performIdentifierAction(R.id.weather, 0);
        settle(200);

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Weather") instanceof WeatherPagesFragment);
        assertEquals("Погода", activity.getTitle().toString());
        pressBack(activity);
        // The first back press leaves the weather section without finishing; the second finishes
        // the activity.
        assertFalse(activity.isFinishing());
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changeSectionIntentOpensTheNamedSection() throws Exception {
        Intent intent = new Intent(BaseActivity.CHANGE_SECTION).putExtra(BaseActivity.SELECTED_SECTION, "Horoscope");

        MainActivity activity = launch(intent);
        // Unlike the drawer path, the section here is named by the SELECTED_SECTION extra of the
        // launch intent.
        settle(200);

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Horoscope") instanceof HoroscopePagesFragment);
        assertEquals("Гороскоп", activity.getTitle().toString());
    }

    @Test
    public void signingInFromTheDrawerShowsTheAccountInTheHeaderAndSendsThePushToken() throws Exception {
        serve("/login", "{\"error\":false,\"content\":[{\"UserDetails\":{\"id\":7,\"name\":\"ivanov\","
                + "\"rating\":\"4.8\",\"reputation\":\"120\",\"balance\":150,\"token\":\"t0k3n\"}}]}");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, mainIntent()).setup();
        View header = ((NavigationView) main.get().findViewById(R.id.nav_view)).getHeaderView(0);

        header.findViewById(R.id.signIn).performClick();
        Intent login = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The main activity is paused and stopped while the login screen is in front, as when one
        // activity covers another.
        main.pause().stop();
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) loginActivity.findViewById(R.id.login)).setText("ivanov");
        ((EditText) loginActivity.findViewById(R.id.password)).setText("secret");
        loginActivity.findViewById(R.id.login_button).performClick();

        assertTrue(waitUntil(loginActivity::isFinishing));
        // The recorded body lists the password before the login.
        assertTrue(requests().contains("POST /login password=secret&login=ivanov"));
        assertEquals("t0k3n", BaseController.getAuthToken());
        // The header is read only after restart and resume bring the main activity back.
        main.restart().resume();
        assertEquals("ivanov", ((TextView) header.findViewById(R.id.userName)).getText().toString());
        // A balance of 150 is shown as '150 р.'.
        assertEquals("150 р.", ((TextView) header.findViewById(R.id.balance)).getText().toString());
        // Signing in also leads to a GET request on the gcmid path.
        assertTrue(waitUntil(() -> requests().contains("GET /android/ghsJKds78dfsdg/gcmid")));
    }
}
