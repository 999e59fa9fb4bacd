/*
 * Shows one search source's results as a paged list. onActivityCreated registers with a
 * SearchController and asks for the page given in the arguments, and the controller reports back
 * through onStarted, onSucceeded and onFailed. A ViewFlipper switches between the waiting,
 * content, empty and error layouts. Once content is shown, later pages are appended to the same
 * adapter, with a loading or error footer at the end. Scrolling to the last item, or the footer's
 * try-again, asks for page mCurrentLoadedPage + 1. A corrected query from the server is broadcast
 * locally to SearchResultsPagesFragment.
 */
package sakh.com.start.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivario.app.R;

import java.util.ArrayList;
import java.util.Collections;

import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.start.adapters.StartAdapter;
import sakh.com.start.models.StartListItem;
import sakh.com.start.search.adapters.SearchResultsAdapter;
import sakh.com.start.search.controllers.SearchController;
import sakh.com.start.search.models.SearchResults;

public class SearchResultsListFragment extends BaseFragment implements DataLoadListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument keys. SEARCH_QUERY also names the extra that carries a corrected query in the local
     * broadcast.
     */
    public static final String SEARCH_SOURCE = "search_source";
    public static final String SEARCH_QUERY = "search_query";
    public static final String SEARCH_PAGE = "search_page";
    public static final String SEARCH_QUERY_CORRECTION = "search_query_correction";

    private SearchController mSearchController;
    private SwipeRefreshLayout mSwipeToRefresh = null;
    private ViewFlipper mFlipper;
    private TextView mErrorRequestText;
    private Button mRetryRequestButton;
    private RecyclerView mSearchResultsList;
    private LinearLayoutManager mLayoutManager;
    private SearchResultsAdapter mAdapter;
    /**
     * Child indexes of mFlipper; they must match the order of the flipper's children in
     * fragment_search_results_list.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int EMPTY_LAYOUT = 2;
    private static final int ERROR_LAYOUT = 3;
    /**
     * Paging state taken from the last non-empty result. Both start at 0, so 0 < 0 keeps the
     * scroll listener from asking for more pages before a first success.
     */
    private int mCurrentLoadedPage = 0;
    private int mTotalPages = 0;

    public static SearchResultsListFragment newInstance(String searchSource, String searchQuery,
                                                        boolean autoCorrection, String page) {
        SearchResultsListFragment fragment = new SearchResultsListFragment();
        Bundle args = new Bundle();
        args.putString(SEARCH_SOURCE, searchSource);
        args.putString(SEARCH_QUERY, searchQuery);
        args.putBoolean(SEARCH_QUERY_CORRECTION, autoCorrection);
        // The page may be null when the three-argument overload is used. It is handed unchanged to
        // SearchController.search.
        args.putString(SEARCH_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    public static SearchResultsListFragment newInstance(String searchSource, String searchQuery,
                                                        boolean autoCorrection) {
        return newInstance(searchSource, searchQuery, autoCorrection, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so that it exists before onActivityCreated registers with it; onDestroy
        // undoes that registration.
        mSearchController = new SearchController();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSearchController != null) {
            mSearchController.unregisterObserver(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering before the search lets this fragment receive the first request's onStarted
        // callback.
        mSearchController.registerObserver(this);
        mSearchController.search(getArguments().getString(SEARCH_SOURCE),
                getArguments().getString(SEARCH_QUERY),
                getArguments().getString(SEARCH_PAGE),
                getArguments().getBoolean(SEARCH_QUERY_CORRECTION));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_search_results_list, container, false);
        mSwipeToRefresh = view.findViewById(R.id.refresh);
        mSwipeToRefresh.setColorSchemeResources(R.color.orange, R.color.orange_dark);
        mSwipeToRefresh.setOnRefreshListener(this);
        mFlipper = view.findViewById(R.id.flipper);
        mSearchResultsList = view.findViewById(R.id.results_list);
        // Reset with each new view, so the next onSucceeded builds an adapter for this
        // RecyclerView instead of appending to one bound to an old view.
        mAdapter = null;
        mLayoutManager = new LinearLayoutManager(getContext());
        mSearchResultsList.setLayoutManager(mLayoutManager);
        mSearchResultsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // For example, with 20 items, the last visible position 19 and page 2 of 5 loaded,
                // this asks for page "3". It stays idle while a request runs, while an error
                // footer is shown, and once mCurrentLoadedPage reaches mTotalPages.
                int totalItemsCount = mLayoutManager.getItemCount();
                int lastVisibleItemsPosition = mLayoutManager.findLastVisibleItemPosition();
                // Load the next page once the last item becomes visible
                if (!mSearchController.isWorking() && lastVisibleItemsPosition == totalItemsCount - 1 && !mAdapter.hasFooterError()
                        && mCurrentLoadedPage < mTotalPages) {
                    mSearchController.search(getArguments().getString(SEARCH_SOURCE),
                            getArguments().getString(SEARCH_QUERY),
                            String.valueOf(mCurrentLoadedPage + 1),
                            getArguments().getBoolean(SEARCH_QUERY_CORRECTION));
                }
            }
        });
        mErrorRequestText = view.findViewById(R.id.error_text);
        mRetryRequestButton = view.findViewById(R.id.retry_button);
        // The retry button sits in the error layout, which is shown only when no items are listed,
        // so it repeats the initial request with the page from the arguments.
        mRetryRequestButton.setOnClickListener(v -> mSearchController.search(getArguments().getString(SEARCH_SOURCE),
                getArguments().getString(SEARCH_QUERY),
                getArguments().getString(SEARCH_PAGE),
                getArguments().getBoolean(SEARCH_QUERY_CORRECTION)));
        return view;
    }

    @Override
    public void onRefresh() {
        // Emptying the adapter makes the next onSucceeded take the getItemCount() == 0 branch and
        // build a new adapter. The repeated request uses the page from the arguments.
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
        mSearchController.search(getArguments().getString(SEARCH_SOURCE),
                getArguments().getString(SEARCH_QUERY),
                getArguments().getString(SEARCH_PAGE),
                getArguments().getBoolean(SEARCH_QUERY_CORRECTION));
    }

    @Override
    public void onStarted(BaseController controller) {
        // Controller callbacks can arrive after the fragment is detached, when its views must not
        // be touched.
        if (isAdded()) {
            // Until content is shown, a request takes over the whole screen with the waiting
            // layout. After that, a request is for a further page and only adds a loading footer
            // to the list.
            if (mFlipper.getDisplayedChild() != CONTENT_LAYOUT) {
                mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
            } else {
                mAdapter.addFooterLoad();
            }
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if (isAdded()) {
            // Ends a pull-to-refresh spinner, if one is running, once the request finishes.
            if (mSwipeToRefresh.isRefreshing()) {
                mSwipeToRefresh.setRefreshing(false);
            }
            if (controller.getResult() != null) {
                SearchResults searchResults = (SearchResults) controller.getResult();
                // A null or empty list shows the empty layout, and the paging state keeps its old
                // values.
                if (searchResults.getSearchResults() == null || searchResults.getSearchResults().size() <= 0) {
                    mFlipper.setDisplayedChild(EMPTY_LAYOUT);
                } else {
                    mCurrentLoadedPage = searchResults.getCurrentPage();
                    mTotalPages = searchResults.getTotalPages();
                    // This holds on a first load and after a refresh, and the new adapter is built
                    // from this page. The listener opens the clicked section's root fragment in
                    // content_frame of the parent fragment manager, on the back stack so Back
                    // returns to these results.
                    if (mAdapter == null || mAdapter.getItemCount() == 0) {
                        mAdapter = new SearchResultsListAdapter(getContext(), searchResults.getSearchResults(), section -> {
                            getParentFragmentManager().beginTransaction().replace(R.id.content_frame, section.getRootFragment()).addToBackStack(null).commit();
                        });
                        mSearchResultsList.setAdapter(mAdapter);
                        mFlipper.setDisplayedChild(CONTENT_LAYOUT);
                    } else {
                        // Kinds that the app can't show come as nulls, which the start adapter drops
                        // from a first page.
                        searchResults.getSearchResults().removeAll(Collections.singleton(null));
                        mAdapter.addItems(searchResults.getSearchResults());
                        if (mAdapter.hasFooterLoad()) {
                            mAdapter.removeFooterLoad();
                        }
                        // Counted after null removal and footer removal, so the range is the last
                        // positions: with 30 items counted and 10 added, positions 20 to 29 are
                        // reported as inserted.
                        int addedCount = searchResults.getSearchResults().size();
                        mAdapter.notifyItemRangeInserted(mAdapter.getItemCount() - addedCount, addedCount);
                    }
                }
                // Sent whenever a successful result carries a non-empty corrected query, even when
                // its list is empty. SearchResultsPagesFragment receives it only while resumed.
                if (!TextUtils.isEmpty(searchResults.getCorrectedQuery())) {
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(SearchResultsPagesFragment.SEARCH_CORRECTION_QUERY_ACTION)
                            .putExtra(SEARCH_QUERY, searchResults.getCorrectedQuery()));
                }
            } else {
                // A success without a result is treated like an empty list.
                mFlipper.setDisplayedChild(EMPTY_LAYOUT);
            }
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if (isAdded()) {
            if (mSwipeToRefresh.isRefreshing()) {
                mSwipeToRefresh.setRefreshing(false);
            }
            // If items are already listed, an error footer keeps them visible. That footer also
            // stops scroll paging, and its try-again asks for the next page. Otherwise the whole
            // screen shows the controller's error message.
            if (mAdapter != null && mAdapter.getItemCount() > 0) {
                mAdapter.addFooterError();
            } else {
                mErrorRequestText.setText(controller.getErrorMessage());
                mFlipper.setDisplayedChild(ERROR_LAYOUT);
            }
        }
    }

    /**
     * Ties the footer's try-again to a request for page mCurrentLoadedPage + 1, with the same
     * source, query and correction flag as the other requests.
     */
    private class SearchResultsListAdapter extends SearchResultsAdapter {

        public SearchResultsListAdapter(Context context, ArrayList<StartListItem> items, StartAdapter.OnShowAllClickListener listener) {
            super(context, items, listener);
        }

        @Override
        public void onTryAgainClick() {
            mSearchController.search(getArguments().getString(SEARCH_SOURCE),
                    getArguments().getString(SEARCH_QUERY),
                    String.valueOf(mCurrentLoadedPage + 1),
                    getArguments().getBoolean(SEARCH_QUERY_CORRECTION));
        }
    }
}
