/*
 * Tests the in-app map screen: opening it from the main activity's drawer, which link addresses
 * its WebView loads itself and which go to an outside viewer, and how back moves through the page
 * history. Each test builds the screen from a launch intent. It then reads two records: the
 * WebView shadow's last loaded URL and the activity shadow's next started intent. Together these
 * show where each address went.
 */
package sakh.com.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.google.android.material.navigation.NavigationView;
import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import sakh.com.main.MainActivity;
import sakh.com.testing.ScreenTest;

public class MapsFragmentTest extends ScreenTest {

    /**
     * Selects the map item of the navigation drawer, the way a tap would, and expects the map page
     * inside the app rather than a separate screen.
     */
    @Test
    public void drawerItemLoadsTheMapInsideTheApp() throws Exception {
        // setup() runs the activity's lifecycle through to a resumed, visible screen, so the
        // drawer and its menu exist before an item is selected.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.map, 0);
        settle(200);

        WebView webView = activity.findViewById(R.id.webView);
        // With no address passed in, the map host's root is loaded.
        assertEquals("https://maps.citymap.example", shadowOf(webView).getLastLoadedUrl());
        // No intent is started, which shows the map did not leave for another activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Карта", activity.getTitle().toString());
    }

    @Test
    public void linksOfTheMapHostStayInsideAndOthersLeave() throws Exception {
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class,
                new Intent().putExtra(MapsActivity.MAP_URL, "https://MAPS.citymap.example/?org=5")).setup().get();
        settle(100);
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("https://MAPS.citymap.example/?org=5", shadowOf(webView).getLastLoadedUrl());

        // Calls the WebView client directly, as a tapped link would. An https address on the same
        // host is loaded in place and starts nothing.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://maps.citymap.example/b");
        assertEquals("https://maps.citymap.example/b", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The host is unchanged but the scheme is http, and that alone makes the address leave:
        // its URL becomes the data of the next started intent.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://maps.citymap.example/c");
        assertEquals("http://maps.citymap.example/c", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void addressOfAnotherHostOpensOutsideAndLoadsNothing() throws Exception {
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class,
                new Intent().putExtra(MapsActivity.MAP_URL, "https://elsewhere.example/map")).setup().get();
        settle(100);

        // An address on any other host is handed to a viewer with ACTION_VIEW as soon as the
        // screen opens.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("https://elsewhere.example/map", viewer.getDataString());
        // A null last URL shows the WebView never loaded the outside address itself.
        assertNull(shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void backWalksTheMapHistoryFirstThenLeaves() throws Exception {
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class,
                new Intent().putExtra(MapsActivity.MAP_URL, "https://maps.citymap.example/a")).setup().get();
        settle(100);
        WebView webView = activity.findViewById(R.id.webView);

        // The shadow fakes a page history, so back has something to go back to.
        shadowOf(webView).setCanGoBack(true);
        pressBack(activity);
        // One goBack call, with the activity not finishing, shows that back went to the previous
        // page instead of closing the screen.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(webView).setCanGoBack(false);
        pressBack(activity);
        // The count stays at 1: with no history left, back calls no goBack and the activity
        // finishes.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    /**
     * Dispatches both the key down and the key up of the back key, since a real press delivers
     * both and the screen may act on either.
     */
    private static void pressBack(MapsActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
