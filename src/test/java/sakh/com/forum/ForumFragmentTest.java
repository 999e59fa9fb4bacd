package sakh.com.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

public class ForumFragmentTest extends ScreenTest {

    @Test
    public void drawerItemLoadsTheForumWithTheAppsCookies() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.forum, 0);
        settle(200);

        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("https://forum.example/webview", shadowOf(webView).getLastLoadedUrl());
        assertEquals(BaseController.getCookieString(), shadowOf(webView).getLastAdditionalHttpHeaders().get("Cookie"));
        String cookies = CookieManager.getInstance().getCookie("https://forum.example/webview");
        assertTrue(cookies, cookies.contains("guid=" + BaseController.getGuid()));
        assertTrue(cookies, cookies.contains("version=" + BaseController.getAppVersionCode()));
        assertEquals("Форум", activity.getTitle().toString());
    }

    @Test
    public void forumLinksStayInsideAndOtherHostsLeave() throws Exception {
        ForumActivity activity = Robolectric.buildActivity(ForumActivity.class,
                new Intent().putExtra(ForumActivity.FORUM_URL, "https://forum.example/webview/auto")).setup().get();
        settle(100);
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("https://forum.example/webview/auto", shadowOf(webView).getLastLoadedUrl());

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://FORUM.example/topic/9");
        assertEquals("https://FORUM.example/topic/9", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://news.example/1");
        assertEquals("https://news.example/1", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
