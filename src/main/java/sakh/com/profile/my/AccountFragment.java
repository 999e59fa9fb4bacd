/*
 * Shows the user's account page in a WebView, with a ViewFlipper that switches between waiting,
 * content and error views. Each load in loadAccountPage reads the current auth token, sets it as a
 * cookie on BASE_URL, and puts it into the page address. That load runs at start and again on
 * Retry. While the fragment is resumed, the back key first steps back through the web history.
 */
package sakh.com.profile.my;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.utils.WebViewUtils;

/**
 * The signed-in user's account page on the auth host, opened with the account's token.
 */
public class AccountFragment extends BaseFragment implements BaseActivity.BackPressListener {

    /**
     * The auth host and the account page; AntiBan.setNewBaseAuthEndpoint repoints both. The %s
     * takes the token.
     */
    public static String BASE_URL = BaseController.BASE_URL;
    /**
     * This value is built once, when the class loads. Later changing BASE_URL by itself does not
     * alter it; for example, a base of X yields X/?jwt=%s.
     */
    public static String ACCOUNT_END_POINT = BASE_URL + "/?jwt=%s";

    /**
     * Child indices of the ViewFlipper, so the order of its children in the layout must match.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    private Toolbar mToolbar;
    private ViewFlipper mFlipper;
    private WebView mWebView;

    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mFlipper = (ViewFlipper) view.findViewById(R.id.flipper);
        mWebView = (WebView) view.findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setUserAgentString("AndroidApp");
        // No shouldOverrideUrlLoading is given, so links open inside this WebView by default.
        // Those later loads do not get the custom headers.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (isAdded())
                    mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The error view stays until the next onPageStarted, for example on Retry.
                if (isAdded())
                    mFlipper.setDisplayedChild(ERROR_LAYOUT);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished also fires after a failed load, and this check keeps the error
                // view showing.
                if (isAdded() && mFlipper.getDisplayedChild() != ERROR_LAYOUT)
                    mFlipper.setDisplayedChild(CONTENT_LAYOUT);
            }
        });
        Button retryButton = (Button) view.findViewById(R.id.retry_button);
        // Retry runs the full load rather than reload, so the token is read again and the cookie
        // is reset.
        retryButton.setOnClickListener(v -> loadAccountPage());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
        // The page loads only after the toolbar is set up, once the activity exists.
        loadAccountPage();
    }

    private void loadAccountPage() {
        String token = BaseController.getAuthToken();
        // The same token goes both into the cookie and into the jwt query of the address.
        CookieManager.getInstance().setCookie(BASE_URL, String.format("token=%s", token));
        mWebView.loadUrl(String.format(ACCOUNT_END_POINT, token), WebViewUtils.getCustomHeaders(getContext()));
    }

    @Override
    public void onResume() {
        // The listener is registered only while the fragment is resumed and is removed again in
        // onPause.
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
