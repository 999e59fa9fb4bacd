/*
 * Checks the forum screen under Robolectric. Opening it from the navigation drawer loads the forum
 * page with the app's cookies. A file chooser request from the page goes through a dialog and a
 * permission grant and ends in a chooser intent. ForumActivity keeps forum-host links in its
 * WebView and hands links to other hosts to another activity. Each test builds its own activity,
 * so the tests share no screen.
 */
package sakh.com.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResolveInfo;

import java.util.Arrays;

import sakh.com.main.BaseController;
import sakh.com.main.MainActivity;
import sakh.com.testing.ScreenTest;

public class ForumFragmentTest extends ScreenTest {

    /**
     * Builds and sets up MainActivity from a MAIN intent and fires the drawer's forum item as a
     * tap on it would. It then calls settle before the caller reads any views.
     */
    private static MainActivity openForumSection() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.forum, 0);
        settle(200);
        return activity;
    }

    @Test
    public void drawerItemLoadsTheForumWithTheAppsCookies() throws Exception {
        MainActivity activity = openForumSection();

        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("https://forum.example/webview", shadowOf(webView).getLastLoadedUrl());
        // The same session reaches the page in two ways. The Cookie header passed with the load is
        // compared whole against BaseController.getCookieString(). The guid and version entries in
        // CookieManager are only checked for containment, so other cookies may sit beside them.
        assertEquals(BaseController.getCookieString(), shadowOf(webView).getLastAdditionalHttpHeaders().get("Cookie"));
        String cookies = CookieManager.getInstance().getCookie("https://forum.example/webview");
        assertTrue(cookies, cookies.contains("guid=" + BaseController.getGuid()));
        assertTrue(cookies, cookies.contains("version=" + BaseController.getAppVersionCode()));
        assertEquals("Форум", activity.getTitle().toString());
    }

    @Test
    public void grantedPermissionOpensTheAttachmentChooser() throws Exception {
        MainActivity activity = openForumSection();
        WebView webView = activity.findViewById(R.id.webView);
        // Registers one activity for ACTION_PICK on external images, so that a package manager
        // query for the image pick intent finds an entry.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                ShadowResolveInfo.newResolveInfo("Галерея", "com.example.gallery", "com.example.gallery.Pick"));

        // Calls the WebChromeClient's onShowFileChooser directly. The callback ignores any chosen
        // URIs and the chooser params are null, because the test only checks that a chooser gets
        // started.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uris -> { }, null);
        settle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(100);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Drops the activities started so far, so that the next started one read below is the one
        // launched after the grant.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // Answers every requested permission with PERMISSION_GRANTED, under the request's own code
        // and in its order, and delivers the answer to the activity as the system would.
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        settle(100);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The intent is passed as the failure message, so a failure shows what was started, or
        // null if nothing was.
        assertTrue(String.valueOf(chooser), chooser != null && Intent.ACTION_CHOOSER.equals(chooser.getAction()));
    }

    @Test
    public void forumLinksStayInsideAndOtherHostsLeave() throws Exception {
        // Starts ForumActivity directly with FORUM_URL as an extra, not through the drawer. The
        // first loaded URL must be exactly that address.
        ForumActivity activity = Robolectric.buildActivity(ForumActivity.class,
                new Intent().putExtra(ForumActivity.FORUM_URL, "https://forum.example/webview/auto")).setup().get();
        settle(100);
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("https://forum.example/webview/auto", shadowOf(webView).getLastLoadedUrl());

        // The upper-case host shows that the host comparison ignores case. The link loads in the
        // WebView and no activity is started.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://FORUM.example/topic/9");
        assertEquals("https://FORUM.example/topic/9", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A link to another host becomes the data of a started activity.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://news.example/1");
        assertEquals("https://news.example/1", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
