/*
 * Shows a paged, sortable list of market ads inside a ViewFlipper that switches between waiting,
 * content, empty and error screens. onCreate obtains a MarketListController for the endpoint URL
 * and registers the fragment as its DataLoadListener. onCreateView wires the views,
 * onActivityCreated builds the adapter and sort spinner and asks for the first page, and onResume
 * applies the saved grid, list or stream layout. The controller reports back through onStarted,
 * onSucceeded and onFailed. Scrolling to the end, the retry button, swipe-to-refresh and a new
 * sort order all request data with the current adapter size as the offset.
 */
package sakh.com.market.sellers.business.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.analytics.Analytics;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.main.SortFilter;
import sakh.com.main.SortFilters;
import sakh.com.market.MarketAdsListAdapter;
import sakh.com.market.MarketDetailsActivity;
import sakh.com.market.MarketListController;
import sakh.com.market.MarketListItem;
import sakh.com.recyclers.RecyclerAdapterWithAdvert;
import sakh.com.recyclers.ViewListType;
import sakh.com.search.SearchFilter;
import sakh.com.search.SearchFormActivity;

public class ProductsListFragment extends BaseFragment implements DataLoadListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bundle key read on first creation and also reused as the saved-state key, so the URL
     * survives recreation.
     */
    private static final String ARGS_MARKET_URL = "args_market_url";
    private static final String SORT_FILTER_INDEX = "sort_filter_index";
    private static final String SORT_FILTER = "sort_filter";
    /**
     * The four layout indices are ViewFlipper child positions and must stay in the same order as
     * the flipper's children in the layout.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int EMPTY_LAYOUT = 2;
    private static final int ERROR_LAYOUT = 3;
    /**
     * Shared preference key holding a ViewListType name; it is read on attach and on resume and
     * written on every layout switch.
     */
    private static final String LIST_ITEMS_VIEW_TYPE = "list_items_view_type";
    private static final String LIST_TYPE = "list_type";
    private static final String SEARCH_FILTERS = "search_filters";
    /**
     * Number of columns in grid mode; full-width rows return this value as their span size.
     */
    private static final int ITEMS_VIEW_GRID_SPAN_COUNT = 2;


    private SharedPreferences mPreferences = null;
    private RecyclerView mMarketList = null;
    private SwipeRefreshLayout mSwipeToRefresh = null;

    private ViewFlipper mFlipper;
    private int mSortFilterIndex;
    private RecyclerView mFiltersList;
    private MarketListController mMarketListController;
    private LinearLayoutManager mLayoutManager;
    /**
     * Created in onActivityCreated, so it is null while onCreate and onCreateView run; onStarted
     * checks for null for this reason.
     */
    private MarketListAdapter mMarketListAdapter;
    private ImageView mViewList;
    private ImageView mViewGrid;
    private ImageView mViewStream;
    private TextView mViewListDescription;
    /**
     * Sort key sent with every request; it stays empty until a sort filter is chosen or restored.
     */
    private String mSortFilter = "";
    private String mUrl;
    private TextView mErrorRequestText;
    private Button mRetryRequestButton;
    private Spinner mFilterSpinner;

    public ProductsListFragment() {
    }

    /**
     * @param marketURL - url эндпоинта для рынка
     */
    public static ProductsListFragment newInstance(String marketURL) {
        ProductsListFragment fragment = new ProductsListFragment();

        Bundle args = new Bundle();
        args.putString(ARGS_MARKET_URL, marketURL);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the fragment from search filters only; no market URL is stored, so onCreate falls
     * back to the default of getString, and the filters are read back later when the subscribe
     * form is opened.
     */
    public static ProductsListFragment newInstance(ArrayList<SearchFilter> filters) {
        ProductsListFragment fragment = new ProductsListFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList(SEARCH_FILTERS, filters);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.trackEventToYandex("Объявления", "{\"Список объявлений\": \"Просмотр\"}");

        mPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // On first creation the URL comes from the arguments; after recreation the URL, sort index
        // and sort key come from the state written in onSaveInstanceState.
        if (savedInstanceState == null) {
            mUrl = getArguments().getString(ARGS_MARKET_URL,"");
        } else {
            mUrl = savedInstanceState.getString(ARGS_MARKET_URL,"");
            mSortFilterIndex = savedInstanceState.getInt(SORT_FILTER_INDEX,0);
            mSortFilter = savedInstanceState.getString(SORT_FILTER);
        }

        // The second argument is true only on a fresh start, which tells the controller whether
        // this is a new screen or a recreated one.
        mMarketListController = MarketListController.getInstance(mUrl,savedInstanceState == null);

        // Registered here and unregistered in onDestroy, so load callbacks can arrive while no
        // views exist; the callbacks guard with isAdded or null checks.
        mMarketListController.registerObserver(this);
    }

    /**
     * Stores the chosen sort, shows the waiting screen, then reloads from the first item through
     * onRefresh.
     */
    public void onFilter(SortFilter filter, int index)  {
        mSortFilterIndex = index;
        mSortFilter = filter.getKey();

        mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);

        onRefresh();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The stored view type name is turned back into the enum, with grid as the default when
        // nothing is saved.
        mMarketListAdapter = new MarketListAdapter(getContext(),
                ViewListType.valueOf(mPreferences.getString(LIST_ITEMS_VIEW_TYPE,
                        ViewListType.ITEMS_VIEW_GRID.name())));

        mMarketList.setAdapter(mMarketListAdapter);

        final ArrayAdapter<SortFilter> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, SortFilters.MARKET_LIST_SORT_FILTERS);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mFilterSpinner.setAdapter(adapter);
        mFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // setSelection below also fires this callback; because the selected position
                // matches the stored index, restoring the selection does not trigger a second
                // reload.
                if (position != mSortFilterIndex) {
                    ProductsListFragment.this.onFilter(adapter.getItem(position), position);
                    Analytics.trackEventToYandex("Объявления", String.format("{\"Список объявлений\": {\"Сортировка\":\"%s\"}}", adapter.getItem(position).getTitle()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mFilterSpinner.setSelection(mSortFilterIndex);

        // First request: the offset is the adapter's item count, the second argument is a fixed
        // value also used by every other request, and the cache key is "ads" joined with the URL.
        mMarketListController.getMarketList(mMarketListAdapter.getItemTypeCount(), 31, "ads" + mUrl, mSortFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onActivityCreated, so the adapter exists when the layout manager is replaced.
        setRecyclerViewLayoutManager(mMarketList,
                ViewListType.valueOf(mPreferences.getString(LIST_ITEMS_VIEW_TYPE,
                        ViewListType.ITEMS_VIEW_GRID.name())));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mMarketListController.unregisterObserver(this);
        // The controller is destroyed together with the fragment, after the fragment stops
        // observing it.
        mMarketListController.destroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARGS_MARKET_URL, mUrl);
        outState.putInt(SORT_FILTER_INDEX, mSortFilterIndex);
        outState.putString(SORT_FILTER, mSortFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_market_business_products, container, false);
        mFlipper = (ViewFlipper) rootView.findViewById(R.id.flipper);

        mSwipeToRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
        // The swipe gesture calls onRefresh, which clears the list and loads from the start.
        mSwipeToRefresh.setColorSchemeResources(R.color.orange, R.color.orange_dark);
        mSwipeToRefresh.setOnRefreshListener(this);

        mViewListDescription = (TextView) rootView.findViewById(R.id.listDescription);
        mViewList = (ImageView) rootView.findViewById(R.id.view_list);
        // All three view-type icons share one listener that switches on the view id.
        mViewList.setOnClickListener(mViewItemsClickListener);

        mViewGrid = (ImageView) rootView.findViewById(R.id.view_grid);
        mViewGrid.setOnClickListener(mViewItemsClickListener);

        mViewStream = (ImageView) rootView.findViewById(R.id.view_stream);
        mViewStream.setOnClickListener(mViewItemsClickListener);

        mFiltersList = (RecyclerView) rootView.findViewById(R.id.filters_list);
        mFiltersList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        mFilterSpinner = (Spinner) rootView.findViewById(R.id.filterSpinner);



        RecyclerView list = (RecyclerView) rootView.findViewById(R.id.seller_items_list);
        mMarketList = list;
        list.setItemAnimator(new DefaultItemAnimator());
        // Infinite scroll: once the last item is visible and no request is running, either the
        // next page is requested or, when everything has loaded, a subscribe footer is shown. For
        // example, with 31 items loaded and a total of 100, the next request starts at offset 31.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The cast works in grid mode too, because GridLayoutManager extends
                // LinearLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                if (!mMarketListController.isWorking() && lastVisibleItem == (totalItemCount - 1)) {
                    // While an error footer is shown, paging stops until the user taps try again,
                    // which removes the footer.
                    if (!mMarketListAdapter.hasFooterError()) {
                        if (mMarketListAdapter.getItemTypeCount() < mMarketListController.getTotalCount()) {
                            mMarketListController.getMarketList(mMarketListAdapter.getItemTypeCount(), 31, "ads" + mUrl, mSortFilter);
                        } else {
                            mMarketListAdapter.addFooterSubscribe();
                        }
                    }
                }
            }
        });

        mErrorRequestText = (TextView) rootView.findViewById(R.id.error_text);
        mRetryRequestButton = (Button) rootView.findViewById(R.id.retry_button);
        // The retry button on the error screen performs a full reload, like a swipe refresh.
        mRetryRequestButton.setOnClickListener(v -> onRefresh());

        return rootView;
    }

    /**
     * These clicks can only arrive after the views are on screen, when onActivityCreated has
     * already created the adapter.
     */
    private final View.OnClickListener mViewItemsClickListener = (View v) -> {

        switch (v.getId()) {
            case R.id.view_grid:
                setRecyclerViewLayoutManager(mMarketList, ViewListType.ITEMS_VIEW_GRID);
                break;
            case R.id.view_list:
                setRecyclerViewLayoutManager(mMarketList, ViewListType.ITEMS_VIEW_LIST);
                break;
            case R.id.view_stream:
                setRecyclerViewLayoutManager(mMarketList, ViewListType.ITEMS_VIEW_STREAM);
                break;
        }
    };

    /**
     * Replaces the layout manager for the chosen view type, keeps the scroll position, updates the
     * icons and stores the choice. It is called on resume and on icon clicks, and needs
     * mMarketListAdapter to be non-null.
     */
    public void setRecyclerViewLayoutManager(RecyclerView recyclerView,
                                             ViewListType viewListType) {
        int scrollPosition = 0;
        // If a layout manager has already been set, get current scroll position.
        if (recyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        // The adapter is told the new type before it is reattached, so rebinding uses the matching
        // item layouts.
        mMarketListAdapter.setViewListType(viewListType);

        switch (viewListType) {
            case ITEMS_VIEW_GRID:
                mLayoutManager = new GridLayoutManager(getActivity(), ITEMS_VIEW_GRID_SPAN_COUNT);
                ((GridLayoutManager) mLayoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){
                    @Override
                    public int getSpanSize(int position) {
                        int viewType = mMarketListAdapter.getItemViewType(position);
                        // Footers and non-grid item types take the full row
                        switch (viewType){
                            case RecyclerAdapterWithAdvert.ITEM_ADVERT_NATIVE:
                            case RecyclerAdapterWithAdvert.ITEM_ADVERT_GOOGLE:
                            case RecyclerAdapterWithAdvert.FOOTER_LOAD:
                            case RecyclerAdapterWithAdvert.FOOTER_ERROR:
                            case RecyclerAdapterWithAdvert.FOOTER_SUBSCRIBE:
                            case RecyclerAdapterWithAdvert.HEADER:
                                return ITEMS_VIEW_GRID_SPAN_COUNT;
                            default:
                                return 1;
                        }
                    }
                });
                break;
            case ITEMS_VIEW_LIST:
                mLayoutManager = new LinearLayoutManager(getActivity());
                break;
            case ITEMS_VIEW_STREAM:
                mLayoutManager = new LinearLayoutManager(getActivity());
                break;
            default:
                break;
        }

        recyclerView.setLayoutManager(mLayoutManager);
        // Setting the adapter again after the new layout manager makes every row bind and lay out
        // again for the new type.
        recyclerView.setAdapter(mMarketListAdapter);
        recyclerView.scrollToPosition(scrollPosition);

        setSelectedViewType(viewListType);

        // commit writes synchronously, so the choice is on disk before the method returns and
        // onResume reads it back.
        mPreferences
                .edit()
                .putString(LIST_ITEMS_VIEW_TYPE, viewListType.name())
                .commit();
    }

    /**
     * Marks exactly one of the three icons as selected for the given type and logs the view type,
     * which also happens on every resume.
     */
    private void setSelectedViewType(ViewListType viewListType) {

        switch (viewListType) {
            case ITEMS_VIEW_GRID:
                mViewGrid.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_view_grid_selected));
                mViewStream.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_view_stream));
                mViewList.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_view_list));
                break;
            case ITEMS_VIEW_STREAM:
                mViewGrid.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_view_grid));
                mViewStream.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_view_stream_selected));
                mViewList.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_view_list));
                break;
            case ITEMS_VIEW_LIST:
                mViewGrid.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_view_grid));
                mViewStream.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_view_stream));
                mViewList.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_view_list_selected));
                break;
        }

        Analytics.trackEventToYandex("Объявления", String.format("{\"Список объявлений\": {\"Вид списка\":\"%s\"}}", viewListType.name()));
    }


    private void startSubscribeDialog() {

        // The filters exist only when the fragment was built by the filter-based newInstance; they
        // are passed to the search form so the subscription starts from the current search.
        ArrayList<SearchFilter> filters = getArguments().getParcelableArrayList(SEARCH_FILTERS);
        startActivityForResult(new Intent(getActivity(), SearchFormActivity.class)
                .putExtra("search_form_url", SearchFormActivity.MARKET_SEARCH_FORM_URL)
                .putExtra("filters", filters)
                .putExtra("is_add_subscribe", true), SearchFormActivity.REQUEST_FOR_SUBSCRIBE_DIALOG);

        Analytics.trackEventToYandex("Объявления", "{\"Список объявлений\": {\"Нажата кнопка\":\"Подписаться\"}}");
    }

    /**
     * Used by swipe-to-refresh, the retry button and sort changes. Both the controller's
     * accumulated result and the adapter are cleared before the request, so the offset is taken
     * from the emptied adapter and the list starts again at the top.
     */
    @Override
    public void onRefresh() {
        mMarketListController.clearResult();
        mMarketListAdapter.clear();
        mMarketListAdapter.notifyDataSetChanged();
        mMarketList.scrollToPosition(0);

        mMarketListController.getMarketList(mMarketListAdapter.getItemTypeCount(), 31, "ads" + mUrl, mSortFilter);
    }

    /**
     * Picks the Russian plural form of "объявление" for a count. The 11–19 range is checked first
     * because its last digit would give the wrong form: 11 gives "объявлений", 21 gives
     * "объявление", 23 gives "объявления", 25 gives "объявлений", and 112 (lastTwoDigits = 12) gives
     * "объявлений".
     */
    private String getEndingString(int count) {
        final int lastTwoDigits = count % 100;
        final int lastDigit = count % 10;

        if (lastTwoDigits >= 11 && lastTwoDigits <= 19) {
            return "объявлений";
        }

        switch (lastDigit) {
            case 1:
                return "объявление";
            case 2:
            case 3:
            case 4:
                return "объявления";
            default:
                return "объявлений";
        }
    }

    @Override
    public void onStarted(BaseController controller) {
        // With items already shown, progress appears as a footer; on an empty list the waiting
        // screen is shown unless the swipe spinner is already showing progress.
        if (mMarketListAdapter != null && mMarketListAdapter.getItemCount() > 0) {
            mMarketListAdapter.addFooterLoad();
        } else if (!mSwipeToRefresh.isRefreshing()) {
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        // isAdded stops work on views once the fragment is detached, since the controller can
        // report after that.
        if (isAdded()) {
            if (mMarketListController.getResult().size() > 0) {
                if (mSwipeToRefresh.isRefreshing()) {
                    mSwipeToRefresh.setRefreshing(false);
                }

                if (mFlipper.getDisplayedChild() != CONTENT_LAYOUT) {
                    mFlipper.setDisplayedChild(CONTENT_LAYOUT);
                }

                // On an empty adapter the whole accumulated result is added, which covers
                // restoring after recreation; otherwise only the last page is appended, so items
                // are not added twice.
                if (mMarketListAdapter.getItemCount() == 0) {
                    mMarketListAdapter.addItems(mMarketListController.getResult());
                } else {
                    mMarketListAdapter.addItems(mMarketListController.getLastResponse().getContent().getList());

                    if (mMarketListAdapter.hasFooterLoad()) {
                        mMarketListAdapter.removeFooterLoad();
                    }
                }

                mMarketListAdapter.notifyDataSetChanged();

                // Shows the controller's total, not the number loaded: for a total of 23 the text
                // is "Найдено 23 объявления".
                mViewListDescription.setText(String.format("Найдено %s %s",
                        mMarketListController.getTotalCount(),
                        getEndingString(mMarketListController.getTotalCount())));
            } else if (mMarketListAdapter.getItemTypeCount() == 0) {
                mSwipeToRefresh.setRefreshing(false);
                mViewListDescription.setText("");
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

            // A failure on an empty list replaces the screen with the controller's error text and
            // a retry button; a failure while paging keeps the list and adds an error footer.
            if (mMarketListAdapter.getItemCount() == 0) {
                mErrorRequestText.setText(controller.getErrorMessage());
                mFlipper.setDisplayedChild(ERROR_LAYOUT);
            } else {
                mMarketListAdapter.addFooterError();
            }
        }
    }

    /**
     * Inner, not static, so adapter callbacks can reach the fragment's controller, URL, sort key
     * and navigation.
     */
    public class MarketListAdapter extends MarketAdsListAdapter {

        public MarketListAdapter(Context context, ViewListType viewType) {
            super(context, viewType);
        }

        @Override
        public void onSubscribeClick() {
            startSubscribeDialog();
        }

        @Override
        public void onTryAgainClick() {
            // The error footer is removed first so it is not counted when the offset for retrying
            // the same page is read.
            removeFooterError();
            mMarketListController.getMarketList(mMarketListAdapter.getItemTypeCount(), 31, "ads" + mUrl, mSortFilter);
        }

        @Override
        public void onItemClick(MarketListItem item) {
            Intent intent = new Intent(getActivity(), MarketDetailsActivity.class);
            // Only the ad id is passed; the details screen uses it to load the full ad.
            intent.putExtra("ads_id", item.getId());
            startActivity(intent);
            Analytics.trackEventToYandex("Объявления", "{\"Список объявлений\": \"Переход к объявлению\"}");
        }
    }

}
