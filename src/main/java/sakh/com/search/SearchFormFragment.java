/*
 * Hosts a web search form in a WebView and returns the user's choice to the calling activity.
 * newInstance packs the form URL, current filters and focused filter into arguments. onCreateView
 * builds and configures the WebView. onActivityCreated then sets cookies and loads the URL with
 * the filters as query parameters. The Callback client keeps same-host links inside the view,
 * hands other links to external apps, and switches between wait, content and error layouts. The
 * page answers through the "AndroidApp" JavaScript bridge, which ends the activity with RESULT_OK
 * and, in onFilters, the chosen filter list.
 */
package sakh.com.search;

import android.annotation.TargetApi;
import android.app.Activity;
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
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.reflect.TypeToken;
import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.utils.WebViewUtils;
import sakh.com.views.NestedWebView;

@SuppressWarnings({"CanBeFinal", "FieldCanBeLocal", "unused"})
public class SearchFormFragment extends BaseFragment implements BaseActivity.BackPressListener {

    // These are child indices of the ViewFlipper, so they must match the order of the children in
    // the layout.
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    private NestedWebView mSearchForm = null;
    private ViewFlipper mFlipper = null;

    private Toolbar mToolbar;

    private SearchFilter focusedFilter;

    private ArrayList<SearchFilter> searchFilters;

    // It is built with the no-argument constructor, so it posts to the looper of the thread that
    // creates the fragment; the bridge methods use it to get back onto that thread.
    private final Handler mHandler = new Handler();

    private TextView mErrorRequestText;
    private Button mRetryRequestButton;

    // Null unless it is assigned elsewhere; when it is set, it is appended to the form URL as an
    // offerType query parameter.
    protected String offerType;

    // The values travel in the arguments bundle so they survive fragment recreation; onCreate and
    // the client read them back by these same keys.
    public static SearchFormFragment newInstance(String url, ArrayList<SearchFilter> searchFilters, SearchFilter focusedFilter) {
        SearchFormFragment fragment = new SearchFormFragment();
        Bundle args = new Bundle();

        args.putString("search_form_url", url);
        args.putParcelableArrayList("filters", searchFilters);
        args.putParcelable("focused_filter", focusedFilter);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is assumed to be non-null, so the fragment must be created through
        // newInstance.
        focusedFilter = getArguments().getParcelable("focused_filter");
        searchFilters = getArguments().getParcelableArrayList("filters");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
        // onCreateView has already run at this point, so mToolbar and mSearchForm are set. The
        // cookies for API_URL are set before the load so the form's requests carry the guid, token
        // and app version.
        CookieManager.getInstance().setCookie(BaseController.API_URL, String.format("guid=%s", BaseController.getGuid()));
        CookieManager.getInstance().setCookie(BaseController.API_URL, String.format("token=%s", BaseController.getAuthToken()));
        CookieManager.getInstance().setCookie(BaseController.API_URL, String.format("version=%s", BaseController.getAppVersionCode()));
        CookieManager.getInstance().setCookie(BaseController.API_URL, String.format("build=%s", BaseController.getAppVersionCode()));

        mSearchForm.getSettings().setUserAgentString("AndroidApp");

        // Example: base URL u with filters price=100 and city "a b" gives u?price=100&city=a%20b.
        String searchFormUrl = getArguments().getString("search_form_url") + getSuffixFromSelectedFilters(searchFilters);

        // The separator depends only on whether the filter list is empty. With offerType "x" and
        // filters, it appends &offerType=x; with no filters, it appends /?offerType=x.
        if (offerType != null) {
            if (searchFilters.isEmpty()) {
                searchFormUrl += "/?offerType=" + offerType;
            } else {
                searchFormUrl += "&offerType=" + offerType;
            }
        }
        mSearchForm.loadUrl(searchFormUrl, WebViewUtils.getCustomHeaders(getContext()));
    }

    // Joins the filters as filter=value pairs separated by "&", behind a leading "?". Values are
    // URL encoded before they are appended.
    private String getSuffixFromSelectedFilters(ArrayList<SearchFilter> selectedFilters) {
        StringBuilder builder = new StringBuilder();

        // A null or empty list adds nothing here.
        if (selectedFilters != null && !selectedFilters.isEmpty()) {
            builder.append("?");

            for (SearchFilter filter : selectedFilters) {
                builder.append(filter.getFilter());
                builder.append("=");
                builder.append(Uri.encode(String.valueOf(filter.getValue())));

                // The entry's index is compared with the last index so that no "&" trails the
                // final pair.
                if (selectedFilters.indexOf(filter) < selectedFilters.size() - 1) {
                    builder.append("&");
                }
            }
        }

        // The flag comes from the host activity's intent. It starts with "?" when nothing has been
        // written yet, giving "?is_subscription_form=true" on its own, and with "&" otherwise.
        if (getActivity().getIntent().getBooleanExtra("is_add_subscribe", false)) {
            if (builder.length() > 0) {
                builder.append("&is_subscription_form=true");
            } else {
                builder.append("?is_subscription_form=true");
            }
        }

        return builder.toString();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_webview_with_toolbar, container, false);

        mToolbar = view.findViewById(R.id.toolbar);
        mFlipper = view.findViewById(R.id.flipper);
        mSearchForm = view.findViewById(R.id.webView);

        // The cache is cleared each time the view is built, so the form is always fetched again.
        mSearchForm.clearCache(true);
        mSearchForm.getSettings().setJavaScriptEnabled(true);
        mSearchForm.getSettings().setBuiltInZoomControls(true);
        mSearchForm.getSettings().setDisplayZoomControls(false);
        mSearchForm.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mSearchForm.getSettings().setSupportMultipleWindows(false);
        mSearchForm.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mSearchForm.getSettings().setAllowFileAccess(true);
        mSearchForm.getSettings().setDomStorageEnabled(true);
        mSearchForm.getSettings().setTextZoom(100);

        mSearchForm.setWebChromeClient(new WebChromeClient());
        mSearchForm.setWebViewClient(new Callback());
        // Exposes this fragment's @JavascriptInterface methods to the page as the global object
        // AndroidApp.
        mSearchForm.addJavascriptInterface(this, "AndroidApp");

        mErrorRequestText = view.findViewById(R.id.error_text);
        mRetryRequestButton = view.findViewById(R.id.retry_button);

        // Retry reloads the current page, and onPageStarted then shows the wait layout again.
        mRetryRequestButton.setOnClickListener(button -> mSearchForm.reload());

        setHasOptionsMenu(true);

        return view;
    }

    // Decides where links go, and drives the flipper from page load events.
    private class Callback extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every branch returns true, so the WebView never navigates on its own. Same-host URLs
            // are loaded here with the custom headers, which a plain navigation would not send.
            Uri uri = Uri.parse(url);

            if (isFormHost(uri)) {
                view.loadUrl(url, WebViewUtils.getCustomHeaders(getContext()));
            } else {
                try {
                    // Other hosts and non-web schemes go to whatever app handles ACTION_VIEW; if
                    // no app does, the link is dropped silently.
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException ignored) {
                }
            }

            return true;
        }

        /**
         * Accepts only http or https URLs whose host matches, ignoring case, the host of the form
         * URL or of API_URL. equalsIgnoreCase(null) is false, so a missing host matches nothing. A
         * mailto: link has no host, so it returns false at once.
         */
        private boolean isFormHost(Uri uri) {
            String scheme = uri.getScheme();
            String host = uri.getHost();

            if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
                return false;
            }

            String formUrl = getArguments() != null ? getArguments().getString("search_form_url") : null;
            String formHost = formUrl != null ? Uri.parse(formUrl).getHost() : null;
            String apiHost = BaseController.API_URL != null ? Uri.parse(BaseController.API_URL).getHost() : null;

            return host.equalsIgnoreCase(formHost) || host.equalsIgnoreCase(apiHost);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The isAdded check ignores callbacks that arrive after the fragment has been
            // detached.
            if (isAdded()) {
                mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only failures of the page itself change the layout; failed images or scripts are
            // ignored.
            if (request.isForMainFrame()) {
                handleError(error.getErrorCode(), error.getDescription());
            }
        }

        private void handleError(int errorCode, CharSequence description) {
            // Only a DNS lookup failure shows the error layout. Other codes leave the flipper as
            // it is, so onPageFinished goes on to show the content.
            if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                mErrorRequestText.setText("Не удалось получить данные. Повторите запрос позже.");
                mFlipper.setDisplayedChild(ERROR_LAYOUT);
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This overload carries no request, so every reported error is passed on without a
            // main-frame check.
            handleError(errorCode, description);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Skipping this step while the error layout is shown keeps the error text and retry
            // button visible after the failed load finishes.
            if (isAdded() && mFlipper.getDisplayedChild() != ERROR_LAYOUT) {
                view.scrollTo(0, 0);

                if (focusedFilter != null) {
                    // Calls the page's focusOnFilter function with the filter's name, so the form
                    // opens at that filter.
                    mSearchForm.loadUrl(String.format("javascript:focusOnFilter('%s')", focusedFilter.getFilter()), WebViewUtils.getCustomHeaders(getContext()));
                }

                mFlipper.setDisplayedChild(CONTENT_LAYOUT);
            }
        }
    }

    @JavascriptInterface
    public void setFocusOnFilters() {
        // Bridge calls arrive on a background thread, while WebView methods must run on the view's
        // thread, hence the post.
        mHandler.post(() -> {
            if (focusedFilter != null) {
                mSearchForm.loadUrl(String.format("javascript:focusOnFilter('%s')", focusedFilter.getFilter()), WebViewUtils.getCustomHeaders(getContext()));
            }
        });
    }

    @JavascriptInterface
    public void onSubscriptionCreated() {
        // Ends the host activity with RESULT_OK and no data.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @JavascriptInterface
    public void onFilters(String filters) {
        // Gson parses the JSON array from the page into SearchFilter objects, which are returned
        // under the "filters" extra, the same key newInstance uses.
        ArrayList<SearchFilter> filtersArray = BaseController.getGson().fromJson(filters, new TypeToken<ArrayList<SearchFilter>>(){}.getType());
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("filters", filtersArray);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((BaseActivity) getActivity()).removeBackPressListener(this);
    }

    // The back listener is held only between onResume and onPause, so back presses reach the
    // WebView only while the fragment is resumed.
    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).addBackPressListener(this);
    }

    @Override
    public boolean onBackKeyPressed() {
        // Returns true when it consumed the press by going back in the page history; false lets
        // the activity handle back as usual.
        if (mSearchForm.canGoBack()) {
            mSearchForm.goBack();
            return true;
        }

        return false;
    }
}
