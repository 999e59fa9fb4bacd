/*
 * Checks that a signed-in account reaches its account web page. signIn drives the real sign-in
 * screen against a served login answer and waits until the app reports an account, and both tests
 * need that state before they start. The first test follows a click on the navigation header photo
 * into the started intent and builds the account screen from that intent. It then checks that the
 * loaded URL, the Cookie header, the cookie store and the title all carry the token from the login
 * answer. The second test checks that the Up item finishes the screen.
 */
package sakh.com.profile.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;
import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import sakh.com.authenticate.LoginActivity;
import sakh.com.main.MainActivity;
import sakh.com.main.SakhApp;
import sakh.com.testing.ScreenTest;

public class AccountActivityTest extends ScreenTest {

    /** Signs in through the app's own sign-in screen, with the portal's answer for this user. */
    private static void signIn(String name) throws Exception {
        // The token t0k3n in this answer is the value that the account-page assertions later look
        // for in the URL and in the cookies.
        serve("/login", "{\"error\":false,\"content\":[{\"UserDetails\":{\"id\":7,\"name\":\"" + name
                + "\",\"balance\":150,\"token\":\"t0k3n\"}}]}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.login_button).performClick();
        // Sign-in completes asynchronously, so the test polls until an account exists instead of
        // asserting at once.
        assertTrue(waitUntil(SakhApp::isAccountExists));
    }

    @Test
    public void headerPhotoOpensTheAccountPageWithTheAccountsToken() throws Exception {
        signIn("ivanov");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);

        nav.getHeaderView(0).findViewById(R.id.userPhoto).performClick();

        // The click only records the intent, so the account activity is built from that same
        // intent and gets its extras as it would on a device.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), intent.getComponent().getClassName());
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
        // Gives the web view's load and cookie setup time to run before they are inspected.
        settle(100);
        WebView webView = account.findViewById(R.id.webView);
        // The token travels three ways: as the jwt query parameter of the URL, in the Cookie
        // header sent with the load, and in the cookie manager under the portal address.
        assertEquals(sPortalUrl + "/?jwt=t0k3n", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getLastAdditionalHttpHeaders().get("Cookie").contains("token=t0k3n"));
        assertEquals("token=t0k3n", CookieManager.getInstance().getCookie(sPortalUrl));
        assertEquals("Профиль", account.getTitle().toString());
    }

    @Test
    public void upLeavesTheAccountPage() throws Exception {
        signIn("ivanov");
        // This activity is built without an intent, so the page can only rely on the account that
        // signIn stored.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        settle(100);

        shadowOf(account).clickMenuItem(android.R.id.home);

        assertTrue(account.isFinishing());
    }
}
