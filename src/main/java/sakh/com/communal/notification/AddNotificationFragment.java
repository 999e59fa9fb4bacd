/*
 * Shows a web form in a WebView, with a flipper switching between waiting, content and error
 * layouts as loading starts, finishes or fails a host lookup. Links to the form host or the API
 * host load in place with custom headers, and any other link goes to an outside viewer. Page
 * scripts call back through the "AndroidApp" bridge to open links or ask for sign-in, which
 * replaces the account, refreshes the cookies and reloads. Setup is split: onCreateView configures
 * the WebView, and onActivityCreated sets cookies and the user agent before loading or restoring.
 */
package sakh.com.communal.notification;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.ProgressDialogFragment;
import sakh.com.main.SakhApp;
import sakh.com.utils.WebViewUtils;
import sakh.com.views.NestedWebView;

public class AddNotificationFragment extends BaseFragment implements BaseActivity.BackPressListener {

    /**
     * These are child indexes for setDisplayedChild, so they follow the order of the flipper's
     * children in the layout.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    private NestedWebView webView = null;
    private ViewFlipper mFlipper = null;

    private Toolbar mToolbar;
    private TextView mErrorRequestText;
    private Button mRetryRequestButton;
    /**
     * When set, onResume reloads the form if an account now exists and closes the activity if none
     * does.
     */
    private boolean mIsAuthRequired;

    /**
     * The URL is kept in the arguments under "form_url", so it survives recreation and can be read
     * back by isAppUrl and by later reloads.
     */
    public static AddNotificationFragment newInstance(String url) {
        AddNotificationFragment f = new AddNotificationFragment();
        Bundle args = new Bundle();
        args.putString("form_url", url);
        f.setArguments(args);
        return f;
    }

    /**
     * WebView history goes into its own bundle, so onActivityCreated can restore the page rather
     * than load the form again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle viewState = new Bundle();
        webView.saveState(viewState);
        outState.putBundle("form_saved_state", viewState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
        // Cookies are set before the first request, so it already carries guid, token and version.
        initCookies();
        // Replaces the whole default user agent string with "AndroidApp".
        webView.getSettings().setUserAgentString("AndroidApp");
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState.getBundle("form_saved_state"));
        } else {
            webView.loadUrl(getArguments().getString("form_url"), WebViewUtils.getCustomHeaders(getContext()));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View content = inflater.inflate(R.layout.fragment_webview_with_toolbar, container, false);
        mToolbar = content.findViewById(R.id.toolbar);
        mFlipper = content.findViewById(R.id.flipper);
        webView = content.findViewById(R.id.webView);
        // Clearing the cache on each view creation makes the form come fresh from the network.
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Text zoom is fixed at 100 percent, so system font scaling does not reflow the form.
        webView.getSettings().setTextZoom(100);
        webView.setWebViewClient(new Callback());
        webView.setWebChromeClient(new WebChromeClient());
        // Exposes the fragment's @JavascriptInterface methods, openURL and onAuthRequired, to page
        // scripts as window.AndroidApp.
        webView.addJavascriptInterface(this, "AndroidApp");
        mErrorRequestText = content.findViewById(R.id.error_text);
        mRetryRequestButton = content.findViewById(R.id.retry_button);
        // Reloading triggers onPageStarted, which switches the flipper back to the waiting layout.
        mRetryRequestButton.setOnClickListener(v -> webView.reload());
        setHasOptionsMenu(true);
        return content;
    }

    @Override
    public void onPause() {
        // The back listener is registered only while the fragment is resumed, so a paused fragment
        // never consumes back presses.
        super.onPause();
        ((BaseActivity) getActivity()).removeBackPressListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).addBackPressListener(this);
        if (mIsAuthRequired) {
            if (SakhApp.isAccountExists()) {
                mIsAuthRequired = false;
                webView.loadUrl(getArguments().getString("form_url"), WebViewUtils.getCustomHeaders(getContext()));
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    public boolean onBackKeyPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Reached from page scripts and from shouldOverrideUrlLoading. If no app can view the link,
     * the exception is logged and nothing else happens.
     */
    @JavascriptInterface
    public void openURL(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bridge methods run off the UI thread, so the account work is posted to the WebView's thread.
     * A signed-in user is first removed and then asked to sign in again.
     */
    @JavascriptInterface
    public void onAuthRequired() {
        webView.post(() -> {
            if (SakhApp.isAccountExists()) {
                updateAccount(SakhApp.getCurrentAccount());
            } else {
                addAccount();
            }
        });
    }

    /**
     * Removes the account and, on success, chains into addAccount. A failure shows a toast. The
     * progress dialog is dismissed whatever the outcome, including an exception. The Handler makes
     * the callback run on the calling thread.
     */
    private void updateAccount(Account account) {
        ProgressDialogFragment.newInstance("Выполняется выход...", "Пожалуйста подождите", false)
                .show(getChildFragmentManager(), "exit_progress_dialog");
        AccountManager.get(getContext()).removeAccount(account, getActivity(), future -> {
            try {
                Bundle bnd = future.getResult();
                boolean success = bnd.getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
                if (success) {
                    addAccount();
                } else {
                    Toast.makeText(getContext(), "Не удалось удалить учетную запись.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            DialogFragment fragment = (DialogFragment) getChildFragmentManager().findFragmentByTag("exit_progress_dialog");
            fragment.dismiss();
        }, new Handler());
    }

    /**
     * Starts the system add-account flow; the activity is passed so the authenticator screen can
     * open. A cancelled or failed flow throws from getResult, which is only logged, so nothing is
     * synced or reloaded.
     */
    private void addAccount() {
        AccountManager.get(getContext()).addAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS",
                        null, null, getActivity(), future -> {
            try {
                Bundle bnd = future.getResult();
                SakhApp.requestSync(SakhApp.getCurrentAccount(), new Bundle());
                SakhApp.sendFirebaseToken();
                // Cookies are rebuilt before the reload so the page receives the new token.
                initCookies();
                webView.post(() -> webView.reload());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, new Handler());
    }

    /**
     * Values are read at call time, so a call after sign-in picks up the new token. The version
     * and build cookies both carry the app version code.
     */
    public void initCookies() {
        CookieManager.getInstance().setCookie(BaseController.API_URL, String.format("guid=%s", BaseController.getGuid()));
        CookieManager.getInstance().setCookie(BaseController.API_URL, String.format("token=%s", BaseController.getAuthToken()));
        CookieManager.getInstance().setCookie(BaseController.API_URL, String.format("version=%s", BaseController.getAppVersionCode()));
        CookieManager.getInstance().setCookie(BaseController.API_URL, String.format("build=%s", BaseController.getAppVersionCode()));
    }

    private class Callback extends WebViewClient {

        /**
         * Always returns true, so the WebView never navigates by itself. For example, a "tel:"
         * link fails isAppUrl and goes to openURL.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            if (isAppUrl(url)) {
                view.loadUrl(url, WebViewUtils.getCustomHeaders(getContext()));
            } else {
                openURL(url);
            }
            return true;
        }

        /**
         * Only http or https URLs count, with a host equal, ignoring case, to the form host or the
         * API host.
         */
        private boolean isAppUrl(String url) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (host == null || scheme == null
                    || !("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))) {
                return false;
            }
            String formHost = Uri.parse(getArguments().getString("form_url")).getHost();
            String apiHost = Uri.parse(BaseController.API_URL).getHost();
            return host.equalsIgnoreCase(formHost) || host.equalsIgnoreCase(apiHost);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Page events can arrive after the fragment is detached, so the flipper is touched
            // only while it is added.
            if (isAdded()) {
                mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Subresource failures are ignored here; only a main-frame failure can show the error
            // layout.
            if (request.isForMainFrame()) {
                handleError(error.getErrorCode(), error.getDescription());
            }
        }

        // Only a failed host lookup switches to the error layout
        private void handleError(int errorCode, CharSequence description) {
            if (errorCode == ERROR_HOST_LOOKUP) {
                mErrorRequestText.setText("Не удалось получить данные. Повторите запрос позже.");
                mFlipper.setDisplayedChild(ERROR_LAYOUT);
            }
        }

        /**
         * This older callback passes every reported failure to handleError, without a main-frame
         * check.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            handleError(errorCode, description);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (isAdded()) {
                // onPageFinished also fires after a failed load, so the error layout is kept;
                // otherwise the page scrolls to the top and the content layout is shown.
                if (mFlipper.getDisplayedChild() != ERROR_LAYOUT) {
                    view.scrollTo(0, 0);
                    mFlipper.setDisplayedChild(CONTENT_LAYOUT);
                }
            }
        }
    }

}
