/*
 * Shows one web page in a WebView, with a flipper that switches between wait, content and error
 * layouts, plus pull-to-refresh and a retry button. onCreateView sets up the WebView and its
 * client. Then onActivityCreated sets the auth cookies and either restores the saved WebView state
 * or loads the URL passed to newInstance; onResume loads it if nothing has loaded yet. Page
 * scripts can call openURL and onAuthRequired through the "AndroidApp" bridge. The latter signs in
 * through AccountManager, replacing any existing account first, then refreshes the cookies and
 * reloads. The Callback client keeps same-host links inside the WebView, sends others to external
 * apps, and moves the flipper as loads start, fail or finish.
 */
package sakh.com.airport;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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

import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivario.app.R;

import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.ProgressDialogFragment;
import sakh.com.main.SakhApp;
import sakh.com.utils.WebViewUtils;
import sakh.com.views.NestedWebView;

public class AirportFragmentPage extends BaseFragment {

    /**
     * Argument key holding the page URL; Callback.isPageHost also reads it to decide which links
     * stay inside the WebView.
     */
    public static final String URL = "url";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private NestedWebView webView = null;

    /**
     * Child indices of the flipper; they must match the order of its children in the
     * fragment_webview layout.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    private ViewFlipper mFlipper = null;
    private TextView mErrorRequestText;
    private Button mRetryRequestButton;

    public static AirportFragmentPage newInstance(String url) {
        Bundle args = new Bundle();
        args.putString(URL, url);
        AirportFragmentPage fragment = new AirportFragmentPage();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Relies on onCreateView having already assigned webView. Cookies are set before any load
        // so the first request carries them.
        initCookies();
        webView.getSettings().setUserAgentString("AndroidApp");
        // On recreation the bundle stored by onSaveInstanceState under the same "form_saved_state"
        // key is restored instead of loading the page again.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState.getBundle("form_saved_state"));
        } else {
            webView.loadUrl(getArguments().getString(URL), WebViewUtils.getCustomHeaders(getContext()));
        }
    }

    public void initCookies() {
        // Each call adds one name=value cookie for API_URL; the version and build cookies both
        // carry the app version code. onAuthRequired's flows call this again so a new token
        // reaches the page.
        CookieManager.getInstance().setCookie(BaseController.API_URL, String.format("guid=%s", BaseController.getGuid()));
        CookieManager.getInstance().setCookie(BaseController.API_URL, String.format("token=%s", BaseController.getAuthToken()));
        CookieManager.getInstance().setCookie(BaseController.API_URL, String.format("version=%s", BaseController.getAppVersionCode()));
        CookieManager.getInstance().setCookie(BaseController.API_URL, String.format("build=%s", BaseController.getAppVersionCode()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_webview, container, false);

        mFlipper = view.findViewById(R.id.flipper);

        mSwipeRefreshLayout = view.findViewById(R.id.refresh);
        // A pull reloads the current page; onPageFinished or the host-lookup error branch stops
        // the spinner.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            webView.reload();
        });

        webView = view.findViewById(R.id.webView);

        // Clears the memory and disk cache on every view creation, so pages are fetched fresh.
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setTextZoom(100);
        webView.setWebViewClient(new Callback());
        webView.setWebChromeClient(new WebChromeClient());
        // Exposes this fragment's @JavascriptInterface methods to page scripts under the global
        // name AndroidApp.
        webView.addJavascriptInterface(this, "AndroidApp");

        mErrorRequestText = view.findViewById(R.id.error_text);
        mRetryRequestButton = view.findViewById(R.id.retry_button);
        mRetryRequestButton.setOnClickListener(button -> webView.reload());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads the argument URL only while the WebView has no current URL, so a page already
        // loaded or restored is not reloaded on every resume.
        if (webView.getUrl() == null) {
            webView.loadUrl(getArguments().getString(URL), WebViewUtils.getCustomHeaders(getContext()));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle webViewState = new Bundle();
        // Captures the WebView's history and current page so onActivityCreated can restore them.
        webView.saveState(webViewState);
        outState.putBundle("form_saved_state", webViewState);
    }

    @JavascriptInterface
    public void openURL(String url) {
        // Hands the URL to any app that handles ACTION_VIEW. If none exists, the exception is only
        // logged and the user sees nothing.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void onAuthRequired() {
        // JavaScript bridge methods run off the UI thread, so the account work and WebView calls
        // are posted to the UI thread.
        webView.post(() -> {
            // An existing account is first removed and re-added through updateAccount; otherwise
            // the add-account flow starts directly.
            if (SakhApp.isAccountExists()) {
                updateAccount(SakhApp.getCurrentAccount());
                return;
            }

            // Passing the activity lets AccountManager launch the authenticator's sign-in screen.
            // The Handler is created on the UI thread inside the post, so the callback runs there
            // too.
            AccountManager.get(getContext())
                    .addAccount("com.mivario.account",
                            "com.mivario.account.TOKEN_FULL_ACCESS",
                            null, null, getActivity(), future -> {
                                try {
                                    // getResult throws if sign-in was cancelled or failed. In that
                                    // case the sync, token upload, cookie refresh and reload are
                                    // all skipped.
                                    Bundle bnd = future.getResult();
                                    SakhApp.requestSync(SakhApp.getCurrentAccount(), new Bundle());
                                    SakhApp.sendFirebaseToken();
                                    initCookies();
                                    webView.post(() -> webView.reload());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }, new Handler());
        });
    }

    private void updateAccount(Account account) {
        // The progress dialog stays up until the removal callback dismisses it by its tag. That
        // dismissal runs after the try/catch, so it happens on success, refusal and exception
        // alike.
        ProgressDialogFragment progressDialogFragment = ProgressDialogFragment.newInstance("Выполняется выход...", "Пожалуйста подождите", false);
        progressDialogFragment.show(getChildFragmentManager(), "exit_progress_dialog");
        AccountManager.get(getContext())
                .removeAccount(account,
                        getActivity(),
                        accountManagerFuture -> {
                            try {
                                // KEY_BOOLEAN_RESULT tells whether removal succeeded. Only then is
                                // a new account added; otherwise a toast is shown and the user
                                // stays signed in.
                                boolean result = accountManagerFuture.getResult().getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
                                if (result) {
                                    addAccount();
                                } else {
                                    Toast.makeText(getContext(), "Не удалось удалить учетную запись.", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ((DialogFragment) getChildFragmentManager().findFragmentByTag("exit_progress_dialog")).dismiss();
                        }, new Handler());
    }

    private void addAccount() {
        // Follows the same sequence as the new-account branch of onAuthRequired: sign in, request
        // sync, send the push token, re-set cookies, then reload on the UI thread.
        AccountManager.get(getContext())
                .addAccount("com.mivario.account",
                        "com.mivario.account.TOKEN_FULL_ACCESS",
                        null,
                        null,
                        getActivity(), future -> {
                            try {
                                Bundle bnd = future.getResult();
                                SakhApp.requestSync(SakhApp.getCurrentAccount(), new Bundle());
                                SakhApp.sendFirebaseToken();
                                initCookies();
                                webView.post(() -> webView.reload());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }, new Handler());
    }

    /**
     * Routes navigation and drives the flipper: onPageStarted shows the wait layout, handleError
     * shows the error layout, and onPageFinished shows content unless an error is showing.
     */
    private class Callback extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Same-host links are re-issued through loadUrl so the custom headers are attached;
            // other hosts open in an external app.
            if (isPageHost(url)) {
                view.loadUrl(url, WebViewUtils.getCustomHeaders(getContext()));
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Returning true in both branches means the WebView never navigates on its own.
            return true;
        }

        private boolean isPageHost(String url) {
            String host = Uri.parse(url).getHost();
            String pageHost = Uri.parse(getArguments().getString(URL)).getHost();
            return host != null && host.equalsIgnoreCase(pageHost);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            // Client callbacks can arrive after the fragment is detached. The isAdded guard avoids
            // touching views of a fragment that is no longer attached.
            if (isAdded()) {
                mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
            }
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            // Only main-frame failures switch to the error screen; failed sub-resources such as
            // images or scripts are ignored.
            if (webResourceRequest.isForMainFrame()) {
                handleError(webResourceError.getErrorCode(), webResourceError.getDescription());
            }
        }

        private void handleError(int errorCode, CharSequence description) {
            // -2 is WebViewClient.ERROR_HOST_LOOKUP
            if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                // Only host-lookup failures show the error layout. Other error codes leave the
                // flipper alone, so onPageFinished later shows the content layout.
                mErrorRequestText.setText("Не удалось получить данные. Повторите запрос позже.");
                mSwipeRefreshLayout.setRefreshing(false);
                mFlipper.setDisplayedChild(ERROR_LAYOUT);
            }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // Older platform versions call this overload, which reports only main-frame errors, so
            // it goes to the same handler without a frame check.
            handleError(errorCode, description);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            if (isAdded()) {
                mSwipeRefreshLayout.setRefreshing(false);
                // onPageFinished also fires for a failed load, so an error layout already shown is
                // kept. Retry or refresh triggers onPageStarted, which switches back to the wait
                // layout first.
                if (mFlipper.getDisplayedChild() != ERROR_LAYOUT) {
                    webView.scrollTo(0, 0);
                    mFlipper.setDisplayedChild(CONTENT_LAYOUT);
                }
            }
        }
    }
}
