/*
 * Robolectric tests for the in-app messenger web view. Selecting the messages item in the main
 * drawer must load the chat address, send the app's cookie string as a header and also place guid
 * and build cookies in CookieManager for that address. In the messenger activity, links on the
 * chat host stay in the web view, while links on other hosts leave through a started activity.
 */
package sakh.com.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.google.android.material.navigation.NavigationView;
import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import sakh.com.main.BaseController;
import sakh.com.main.MainActivity;
import sakh.com.testing.ScreenTest;

public class MessengerFragmentTest extends ScreenTest {

    @Test
    public void drawerItemLoadsTheMessengerWithTheAppsCookies() throws Exception {
        // The main activity is opened as a launcher start, and the drawer item is then triggered
        // through the navigation menu.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.messages, 0);
        settle(200);

        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("https://chat.portal.example", shadowOf(webView).getLastLoadedUrl());
        // The header must equal BaseController.getCookieString() exactly, not just contain parts
        // of it.
        assertEquals(BaseController.getCookieString(), shadowOf(webView).getLastAdditionalHttpHeaders().get("Cookie"));
        String cookies = CookieManager.getInstance().getCookie("https://chat.portal.example");
        assertTrue(cookies, cookies.contains("guid=" + BaseController.getGuid()));
        assertTrue(cookies, cookies.contains("build=" + BaseController.getAppVersionCode()));
    }

    @Test
    public void chatLinksStayInsideAndOtherHostsLeave() throws Exception {
        MessengerActivity activity = Robolectric.buildActivity(MessengerActivity.class,
                new Intent().putExtra(MessengerActivity.MESSENGER_URL, "https://chat.example/?nick=ivanov")).setup().get();
        settle(100);
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("https://chat.example/?nick=ivanov", shadowOf(webView).getLastLoadedUrl());

        // Calling the client's shouldOverrideUrlLoading directly plays the part of a tapped link,
        // and the next assertion shows the web view loaded it itself.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://chat.example/room/3");
        assertEquals("https://chat.example/room/3", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://files.example/a.pdf");
        // A link on another host is not loaded in place; it goes out as an intent whose data is
        // that address.
        assertEquals("https://files.example/a.pdf", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
