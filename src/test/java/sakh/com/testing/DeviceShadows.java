package sakh.com.testing;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SyncStatusObserver;
import android.os.Bundle;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowWebView;

/**
 * Where Robolectric's framework differs from a device's in ways the app meets, these shadows
 * answer as the device does. robolectric.properties installs them for the tests and the host.
 */
public final class DeviceShadows {

    private DeviceShadows() {
    }

    /** A device's WebView restores nothing from a null state; Robolectric's throws. */
    @Implements(WebView.class)
    public static class NullSafeWebView extends ShadowWebView {
        @Implementation
        @Override
        protected WebBackForwardList restoreState(Bundle inState) {
            return inState == null ? null : super.restoreState(inState);
        }
    }

    /** Sync status: Robolectric has no sync service behind it; this one is idle and tells no one. */
    @Implements(ContentResolver.class)
    public static class SyncStatusContentResolver extends ShadowContentResolver {
        @Implementation
        protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
            return callback;
        }

        @Implementation
        protected static void removeStatusChangeListener(Object handle) {
        }

        @Implementation
        protected static boolean isSyncPending(Account account, String authority) {
            return false;
        }
    }
}
