/*
 * Hosts a payment page in a WebView, sends the user's auth token as a cookie, and closes the host
 * activity with RESULT_OK when the page's script calls the exposed success method. newInstance
 * stores both URLs in the arguments. onCreate reads them back, or reads them from saved state
 * after recreation. onCreateView builds the views and the script bridge. onActivityCreated sets
 * the cookies and starts loading. Callback opens every link the page navigates to outside the app,
 * and switches the flipper to its second child once a page finishes.
 */
package sakh.com.payment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;

public class PaymentWebViewFragment extends BaseFragment {
    /**
     * Bundle keys shared by the fragment arguments and the saved instance state, so both paths
     * read the same names.
     */
    public static String URL = "url";
    public static String COOKIE_URL = "cookie_url";

    private String mUrl;
    private String mCookieUrl;
    private Toolbar mToolbar;
    private WebView mWebContent;
    private ViewFlipper mFlipper;
    private Button mRepeatButton;

    public static PaymentWebViewFragment newInstance(String url, String cookieUrl) {

        PaymentWebViewFragment fragment = new PaymentWebViewFragment();
        Bundle args = new Bundle();
        args.putString(URL, url);
        args.putString(COOKIE_URL, cookieUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_payment, container, false);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mWebContent = (WebView) view.findViewById(R.id.webView);
        mWebContent.getSettings().setJavaScriptEnabled(true);
        // Exposes this fragment's @JavascriptInterface methods to page scripts under the global
        // name AndroidApp, so a page can call AndroidApp.onPaymentSuccess(...).
        mWebContent.addJavascriptInterface(this, "AndroidApp");
        mFlipper = (ViewFlipper) view.findViewById(R.id.flipper);
        mRepeatButton = (Button) view.findViewById(R.id.retry_button);
        // Retry returns the flipper to its first child and reloads the current page;
        // onPageFinished switches back to the second child when the reload completes.
        mRepeatButton.setOnClickListener(v -> {
            mFlipper.setDisplayedChild(0);
            mWebContent.reload();
        });
        return view;
    }

    @JavascriptInterface
    public void onPaymentSuccess(String stub) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // First creation takes the URLs from newInstance's arguments; after recreation they come
        // from the state written in onSaveInstanceState.
        if (savedInstanceState == null) {
            mUrl = getArguments().getString(URL);
            mCookieUrl = getArguments().getString(COOKIE_URL);
        } else {
            mUrl = savedInstanceState.getString(URL);
            mCookieUrl = savedInstanceState.getString(COOKIE_URL);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(URL, mUrl);
        outState.putString(COOKIE_URL, mCookieUrl);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);

        mWebContent.clearCache(true);
        // The token cookie is set for both the page URL and the separate cookie URL, so requests
        // to either host carry it. It must be set before loadUrl so the first request already
        // includes it.
        CookieManager.getInstance().setCookie(mUrl, String.format("token=%s", BaseController.getAuthToken()));
        CookieManager.getInstance().setCookie(mCookieUrl, String.format("token=%s", BaseController.getAuthToken()));
        mWebContent.loadUrl(mUrl);
        mWebContent.reload();
        mWebContent.setWebViewClient(new Callback());
    }

    private class Callback extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(url));
            view.getContext().startActivity(intent);
            return (true);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    request.getUrl());
            view.getContext().startActivity(intent);
            return (true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.scrollTo(0, 0);
            mFlipper.setDisplayedChild(1);
        }
    }
}
