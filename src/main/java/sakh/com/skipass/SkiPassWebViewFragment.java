/*
 * Shows a ticket web page in a WebView that sits inside a ViewFlipper, with pull-to-refresh. The
 * page is loaded only on first creation; after recreation, the WebView's history comes back from
 * the saved instance state instead. A refresh switches to the waiting child, clears the cache and
 * reloads. The Callback client switches back to the content child and stops the spinner when a
 * page finishes loading.
 */
package sakh.com.skipass;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;
import sakh.com.main.BaseFragment;

public class SkiPassWebViewFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Indexes of the flipper's children, so they must match the child order in the layout.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    private WebView mContent = null;
    private ViewFlipper mFlipper = null;
    private Toolbar mToolbar;
    private SwipeRefreshLayout mSwipeToRefresh = null;

    public static SkiPassWebViewFragment newInstance() {
        return new SkiPassWebViewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_webview_ski_pass, container, false);
        mToolbar = (Toolbar) root.findViewById(R.id.toolbar);

        mSwipeToRefresh = (SwipeRefreshLayout) root.findViewById(R.id.refresh);
        mSwipeToRefresh.setColorSchemeResources(R.color.orange, R.color.orange_dark);
        mSwipeToRefresh.setOnRefreshListener(this);

        mContent = (WebView) root.findViewById(R.id.webView);
        // JavaScript is enabled and the user agent is replaced by a fixed string, so the site sees
        // this string rather than the WebView's default one.
        mContent.getSettings().setJavaScriptEnabled(true);
        mContent.setWebViewClient(new Callback());
        mContent.getSettings().setUserAgentString("AndroidApp");
        mFlipper = (ViewFlipper) root.findViewById(R.id.flipper);
        setHasOptionsMenu(true);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(true);

        // Only a fresh start loads the page, because after recreation onViewStateRestored rebuilds
        // it from the saved WebView state.
        if (savedInstanceState == null) mContent.loadUrl("https://tickets.example/ski");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView's back and forward list in the fragment's bundle, for
        // onViewStateRestored to pass to restoreState.
        mContent.saveState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        mContent.restoreState(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        // The waiting child stays visible until Callback.onPageFinished switches to content;
        // clearCache(true) also removes cached files on disk, so the reload fetches the page
        // again.
        mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        mContent.clearCache(true);
        mContent.reload();
    }

    // Keeps navigation inside the WebView and shows the content once a page has loaded.
    private class Callback extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link in the same view and returning true keeps every followed link
            // inside this WebView.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Each finished page is scrolled to the top, stops any running refresh spinner, and is
            // revealed by switching the flipper to the content child.
            view.scrollTo(0, 0);
            if (mSwipeToRefresh.isRefreshing()) mSwipeToRefresh.setRefreshing(false);
            mFlipper.setDisplayedChild(CONTENT_LAYOUT);
        }
    }
}
