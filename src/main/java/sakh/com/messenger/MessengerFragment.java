/*
 * Loads a messenger page in a WebView and drives a ViewFlipper between waiting, content and error
 * views from the page callbacks. The address comes in through the arguments bundle in
 * onCreateView. onActivityCreated sets the session cookies and then loads the page, so those
 * cookies are in place for the first request. Every link passes through shouldOverrideUrlLoading:
 * links on the page's own host load in place with the custom headers, and all others go to an
 * outside app. While the fragment is resumed, the back key first steps back through the web
 * history.
 */
package sakh.com.messenger;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.MainActivity;
import sakh.com.utils.WebViewUtils;

/**
 * The portal's messenger in a web view, signed in through the app's cookies. Links to other hosts
 * open outside the app.
 */
public class MessengerFragment extends BaseFragment implements BaseActivity.BackPressListener {

    private static final String MESSENGER_URL = "messenger_url";

    /**
     * Child indices of the ViewFlipper, so the order of its children in the layout must match
     * these numbers.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    private Toolbar mToolbar;
    private ViewFlipper mFlipper;
    private WebView mWebView;
    private TextView mErrorText;
    private String mUrl;

    public static MessengerFragment newInstance(String url) {
        MessengerFragment fragment = new MessengerFragment();
        Bundle args = new Bundle();
        args.putString(MESSENGER_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Compares hosts without regard to case. If the given uri is null, or the stored address has
     * no host, the result is false and the link is sent outside the app.
     */
    private boolean isMessengerUrl(Uri uri) {
        Uri messenger = Uri.parse(mUrl);
        return uri != null && messenger.getHost() != null && messenger.getHost().equalsIgnoreCase(uri.getHost());
    }

    private void initCookies() {
        // The cookies are set for mUrl, so the page receives guid and token there. Both version
        // and build carry the same app version code.
        CookieManager.getInstance().setCookie(mUrl, String.format("guid=%s", BaseController.getGuid()));
        CookieManager.getInstance().setCookie(mUrl, String.format("token=%s", BaseController.getAuthToken()));
        CookieManager.getInstance().setCookie(mUrl, String.format("version=%s", BaseController.getAppVersionCode()));
        CookieManager.getInstance().setCookie(mUrl, String.format("build=%s", BaseController.getAppVersionCode()));
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mUrl must be read before any callback or initCookies uses it, and both do.
        mUrl = getArguments().getString(MESSENGER_URL);
        View view = inflater.inflate(R.layout.fragment_messenger, container, false);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mFlipper = (ViewFlipper) view.findViewById(R.id.flipper);
        mErrorText = (TextView) view.findViewById(R.id.error_text);
        mWebView = (WebView) view.findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setUserAgentString("AndroidApp");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true at the end means the WebView never navigates on its own. Links on
                // the same host are reloaded here so the custom headers go with every in-app
                // navigation.
                if (isMessengerUrl(Uri.parse(url)))
                    view.loadUrl(url, WebViewUtils.getCustomHeaders(getContext()));
                else {
                    try {
                        // Other hosts go to whatever app handles ACTION_VIEW for that link.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles this link; stay on the current page.
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Web callbacks can arrive after the fragment is detached, and the isAdded guard
                // keeps them from touching its views.
                if (isAdded())
                    mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (isAdded()) {
                    mErrorText.setText("Не удалось получить данные. Повторите запрос позже.");
                    // The error view stays up until the next onPageStarted switches to the waiting
                    // view, for example after Retry.
                    mFlipper.setDisplayedChild(ERROR_LAYOUT);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished also fires for a page that failed, and this check keeps the error
                // view from being replaced by empty content.
                if (isAdded() && mFlipper.getDisplayedChild() != ERROR_LAYOUT)
                    mFlipper.setDisplayedChild(CONTENT_LAYOUT);
            }
        });
        Button retryButton = (Button) view.findViewById(R.id.retry_button);
        // Reload repeats the current page and relies on the cookies already set; it does not call
        // initCookies again.
        retryButton.setOnClickListener(v -> mWebView.reload());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.messages_section);
        // The drawer's own section shows the drawer button; a chat opened from elsewhere goes Up.
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(getActivity() instanceof MainActivity);

        // The cookies must come before loadUrl, or the first request goes out without the guid and
        // token.
        initCookies();
        mWebView.loadUrl(mUrl, WebViewUtils.getCustomHeaders(getContext()));
    }

    @Override
    public void onResume() {
        // The back listener is present only between onResume and onPause, so a paused fragment
        // never takes back presses.
        super.onResume();
        ((BaseActivity) getActivity()).addBackPressListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((BaseActivity) getActivity()).removeBackPressListener(this);
    }

    @Override
    public boolean onBackKeyPressed() {
        // With no web history left, returning false lets the activity handle back itself.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }
}
