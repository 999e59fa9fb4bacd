/*
 * Opens the airport section from the main screen's navigation drawer and checks what it builds.
 * There should be a tab strip with two titled tabs and a pager left on its first page. Each page
 * should be a child fragment whose WebView has loaded its own URL, with the app's cookie string
 * sent as the Cookie header.
 */
package sakh.com.airport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import sakh.com.main.BaseController;
import sakh.com.main.MainActivity;
import sakh.com.testing.ScreenTest;

public class AirportPagesFragmentTest extends ScreenTest {

    @Test
    public void drawerItemShowsBoardAndScheduleTabsWithTheirPages() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.airport, 0);
        // Gives the drawer action and the fragment transaction time to finish before the tabs and
        // pages are looked up.
        settle(300);

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Табло", tabs.getTabAt(0).getText().toString());
        assertEquals("Расписание", tabs.getTabAt(1).getText().toString());
        Fragment pages = activity.getSupportFragmentManager().findFragmentByTag("Airport");
        List<String> urls = new ArrayList<>();
        // The order of the child fragments is not checked. URLs are gathered into a list and only
        // membership is asserted, so either page may come first.
        for (Fragment page : pages.getChildFragmentManager().getFragments()) {
            WebView webView = page.getView().findViewById(R.id.webView);
            urls.add(shadowOf(webView).getLastLoadedUrl());
            assertEquals(BaseController.getCookieString(), shadowOf(webView).getLastAdditionalHttpHeaders().get("Cookie"));
        }
        assertTrue(urls.toString(), urls.contains("https://api.airport-app.example/airport/webview/"));
        assertTrue(urls.toString(), urls.contains("https://api.airport-app.example/airport/webview/schedule/"));
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }
}
