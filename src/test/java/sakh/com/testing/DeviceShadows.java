package sakh.com.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SyncStatusObserver;
import android.os.Bundle;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowWebView;

/**
 * Where Robolectric's framework differs from a device's in ways the app meets, these shadows
 * answer as the device does. robolectric.properties installs them for the tests and the host.
 */
public final class DeviceShadows {

    private DeviceShadows() {
    }

    /**
     * On a device, navigating up finishes the activity and brings back its parent, which gets the
     * up intent when it is open; Robolectric's does nothing. The host opens the started parent.
     */
    @Implements(Activity.class)
    public static class UpNavigatingActivity extends ShadowActivity {
        @Implementation
        protected boolean navigateUpTo(Intent upIntent) {
            realActivity.startActivity(new Intent(upIntent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            realActivity.finish();
            return true;
        }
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

    /**
     * A device's AccountManager asks the app's authenticator service to add the account, starts the
     * screen it answers with, and completes when that screen answers; Robolectric's answers at once.
     */
    @Implements(AccountManager.class)
    public static class AuthenticatingAccountManager extends ShadowAccountManager {
        @Implementation
        @Override
        protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType,
                String[] requiredFeatures, Bundle options, Activity activity,
                AccountManagerCallback<Bundle> callback, Handler handler) {
            Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(activity.getPackageName());
            List<ResolveInfo> services = activity.getPackageManager().queryIntentServices(bind, 0);
            if (services.isEmpty())
                return super.addAccount(accountType, authTokenType, requiredFeatures, options, activity, callback, handler);
            Answer answer = new Answer(activity, callback, handler == null ? new Handler(Looper.getMainLooper()) : handler);
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(services.get(0).serviceInfo.name);
                shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
                IBinder binder = Robolectric.buildService(type).create().get().onBind(bind);
                IAccountAuthenticator.Stub.asInterface(binder).addAccount(answer, accountType, authTokenType,
                        requiredFeatures, options == null ? new Bundle() : options);
            } catch (ReflectiveOperationException | RemoteException e) {
                answer.onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, e.toString());
            }
            return answer;
        }
    }

    /** The authenticator's answer: a screen to start, or the result that completes the future. */
    private static class Answer extends IAccountAuthenticatorResponse.Stub implements AccountManagerFuture<Bundle> {
        private final Activity mActivity;
        private final AccountManagerCallback<Bundle> mCallback;
        private final Handler mHandler;
        private Bundle mResult;
        private String mError;

        Answer(Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
            mActivity = activity;
            mCallback = callback;
            mHandler = handler;
        }

        @Override
        public void onResult(Bundle result) {
            Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
            if (intent != null) {
                mActivity.startActivity(intent);
                return;
            }
            mResult = result;
            done();
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int code, String message) {
            mError = message;
            done();
        }

        private void done() {
            if (mCallback != null)
                mHandler.post(() -> mCallback.run(this));
        }

        @Override
        public Bundle getResult() throws OperationCanceledException {
            if (mResult == null)
                throw new OperationCanceledException(mError);
            return mResult;
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException {
            return getResult();
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return mResult == null && mError != null;
        }

        @Override
        public boolean isDone() {
            return mResult != null || mError != null;
        }
    }
}
