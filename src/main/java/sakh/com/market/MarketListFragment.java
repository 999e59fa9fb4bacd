/*
 * Shows a paged, pull-to-refresh list of market ads with a sort spinner, removable search-filter
 * chips and three switchable layouts (list, grid, stream), behind a ViewFlipper that switches
 * between wait, content, empty and error screens. onCreate reads the mode flags from the host
 * intent or saved state and registers with a MarketListController chosen by URL. onCreateView
 * binds the views, then onActivityCreated builds the adapter and requests the first page. The
 * controller reports back through onStarted, onSucceeded and onFailed, and the scroll listener
 * requests further pages. mUrl, mSortFilter and the filters kept in the fragment arguments are the
 * shared state that every reload reads.
 */
package sakh.com.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.analytics.Analytics;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.main.SakhApp;
import sakh.com.main.SortFilter;
import sakh.com.main.SortFilters;
import sakh.com.market.addform.MarketAddFormActivity;
import sakh.com.market.sellers.MarketSellersListActivity;
import sakh.com.market.sellers.business.ProfileActivity;
import sakh.com.recyclers.RecyclerAdapterWithAdvert;
import sakh.com.recyclers.ViewListType;
import sakh.com.search.SearchFilter;
import sakh.com.search.SearchFiltersAdapter;
import sakh.com.search.SearchFiltersInterface;
import sakh.com.search.SearchFormActivity;
import sakh.com.subscribes.SubscribesActivity;

/**
 * Listens both to the controller's load events and to the swipe gesture, so a single onRefresh
 * serves swipe, the menu, the retry button, sort changes and returns from detail screens.
 */
public class MarketListFragment extends BaseFragment implements DataLoadListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Passed to ViewFlipper.setDisplayedChild, so these numbers select the flipper's children by
     * their position in the layout.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int EMPTY_LAYOUT = 2;
    private static final int ERROR_LAYOUT = 3;
    /**
     * The arguments bundle under this key holds the current search filters, and setSearchFilters
     * overwrites it, so later calls to getArguments() see the latest chips and not the ones the
     * fragment was created with.
     */
    private static final String SEARCH_FILTERS = "search_filters";
    private static final String ARGS_MARKET_URL = "args_market_url";
    private static final String SORT_FILTER = "sort_filter";
    private static final String SORT_FILTER_INDEX = "sort_filter_index";
    /**
     * Stored in the default SharedPreferences as a ViewListType name, so the chosen layout is
     * shared by every list using that preference and survives restarts.
     */
    private static final String LIST_ITEMS_VIEW_TYPE = "list_items_view_type";

    /**
     * Ad cards take one column each, while the advert, header and footer rows span both columns.
     */
    private static final int ITEMS_VIEW_GRID_SPAN_COUNT = 2;

    private SharedPreferences mPreferences = null;
    private RecyclerView mMarketList = null;
    private SwipeRefreshLayout mSwipeToRefresh = null;
    private LinearLayoutManager mLayoutManager;
    private MarketListAdapter mMarketListAdapter;
    private MarketListController mMarketListController;
    private TextView mViewListDescription;
    private ImageView mViewList;
    private ImageView mViewGrid;
    private ImageView mViewStream;
    private RecyclerView mFiltersList;
    private Spinner mFilterSpinner;
    private ViewFlipper mFlipper;
    private boolean mIsMyAds;
    private boolean mIsSubscribesResult;
    private boolean mIsFavorites;
    private boolean mIsSearchResult;
    private String mUrl;
    private String mSortFilter = "";
    private int mSortFilterIndex;
    private Toolbar mToolbar;
    /**
     * Set by onFilterDelete and read in onSucceeded to scroll the rebuilt chip row back to where a
     * chip was removed.
     */
    private int mLastRemovedFilterPosition;
    private TextView mErrorRequestText;
    private Button mRetryRequestButton;
    private FloatingActionButton mAddAds;

    /**
     * onCreate reads this URL only on a fresh start; after recreation the URL comes from the saved
     * state instead.
     */
    public static MarketListFragment newInstance(String marketUrl) {
        MarketListFragment fragment = new MarketListFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_MARKET_URL, marketUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No URL is stored here, so mUrl starts as null. onActivityCreated builds it from these
     * filters only when the host intent carries is_search_result.
     */
    public static MarketListFragment newInstance(ArrayList<SearchFilter> searchFilters) {
        MarketListFragment fragment = new MarketListFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(SEARCH_FILTERS, searchFilters);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fires on every creation, including recreation after a configuration change.
        Analytics.trackEventToYandex("Объявления", "{\"Список объявлений\": \"Просмотр\"}");
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // On a fresh start the mode flags come from the hosting activity's intent and the sort
        // stays at index 0 with an empty key. On recreation every value is read back from the keys
        // that onSaveInstanceState writes.
        if (savedInstanceState == null) {
            mUrl = getArguments().getString(ARGS_MARKET_URL);
            mIsMyAds = getActivity().getIntent().getBooleanExtra("is_my_ads", false);
            mIsFavorites = getActivity().getIntent().getBooleanExtra("favorites_ads", false);
            mIsSearchResult = getActivity().getIntent().getBooleanExtra("is_search_result", false);
            mIsSubscribesResult = getActivity().getIntent().getBooleanExtra("is_subscribes_result", false);
        } else {
            mUrl = savedInstanceState.getString(ARGS_MARKET_URL);
            mIsMyAds = savedInstanceState.getBoolean("is_my_ads", false);
            mIsFavorites = savedInstanceState.getBoolean("favorites_ads", false);
            mIsSearchResult = savedInstanceState.getBoolean("is_search_result", false);
            mIsSubscribesResult = savedInstanceState.getBoolean("is_subscribes_result", false);
            mSortFilterIndex = savedInstanceState.getInt(SORT_FILTER_INDEX, 0);
            mSortFilter = savedInstanceState.getString(SORT_FILTER);
        }
        // The second argument tells the controller whether this is a fresh start. Registering
        // makes this fragment the receiver of onStarted, onSucceeded and onFailed.
        mMarketListController = MarketListController.getInstance(mUrl, savedInstanceState == null);
        mMarketListController.registerObserver(this);
    }

    /**
     * Records both the spinner position and the key. The position stops the spinner listener from
     * reloading again for the same item, and the key is sent with every page request. onRefresh
     * then restarts loading from the top.
     */
    public void onFilter(SortFilter sortFilter, int position) {
        mSortFilterIndex = position;
        mSortFilter = sortFilter.getKey();
        mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        onRefresh();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
        // ViewListType.valueOf throws IllegalArgumentException when the stored string is not a
        // ViewListType name. Grid is the default when nothing has been saved yet.
        mMarketListAdapter = new MarketListAdapter(getContext(), ViewListType.valueOf(mPreferences.getString(LIST_ITEMS_VIEW_TYPE, ViewListType.ITEMS_VIEW_GRID.name())));
        mMarketList.setAdapter(mMarketListAdapter);
        // The "my ads" mode offers its own set of sort options.
        ArrayAdapter<SortFilter> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, (mIsMyAds) ? SortFilters.MARKET_MY_ADS_SORT_FILTERS : SortFilters.MARKET_LIST_SORT_FILTERS);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mFilterSpinner.setAdapter(adapter);
        mFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner reports its initial selection, and the setSelection below reports it
                // too. For example, with a restored index of 2 the callback arrives with position
                // 2, matches, and triggers no extra reload.
                if (position != mSortFilterIndex) {
                    onFilter(adapter.getItem(position), position);
                    Analytics.trackEventToYandex("Объявления", String.format("{\"Список объявлений\": {\"Сортировка\":\"%s\"}}", adapter.getItem(position).getTitle()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mFilterSpinner.setSelection(mSortFilterIndex);
        // Favorites mode never shows the add-ad button.
        mAddAds.setVisibility((mIsFavorites) ? View.GONE : View.VISIBLE);
        // Builds the chips and the request path from the same filter list. For example, filters
        // (a,1) and (b,2) give mUrl "ads/a/1/b/2".
        if (mIsSearchResult) {
            setSearchFilters(getArguments().getParcelableArrayList(SEARCH_FILTERS));
            mUrl = "ads" + getUrlFromSearchFilters(getArguments().getParcelableArrayList(SEARCH_FILTERS));
        }
        // The first argument is the adapter's getItemTypeCount, the same value the scroll listener
        // compares with getTotalCount to decide whether more pages remain.
        mMarketListController.getMarketList(mMarketListAdapter.getItemTypeCount(), 31, mUrl, mSortFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the stored layout on every resume, which also rewrites the preference and
        // logs the layout analytics event each time.
        setRecyclerViewLayoutManager(mMarketList, ViewListType.valueOf(mPreferences.getString(LIST_ITEMS_VIEW_TYPE, ViewListType.ITEMS_VIEW_GRID.name())));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters before destroying the controller, so this fragment stops receiving load
        // callbacks.
        mMarketListController.unregisterObserver(this);
        mMarketListController.destroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys mirror the ones onCreate reads back, including the literal flag names shared
        // with the host intent.
        super.onSaveInstanceState(outState);
        outState.putString(ARGS_MARKET_URL, mUrl);
        outState.putBoolean("is_search_result", mIsSearchResult);
        outState.putBoolean("is_my_ads", mIsMyAds);
        outState.putBoolean("favorites_ads", mIsFavorites);
        outState.putBoolean("is_subscribes_result", mIsSubscribesResult);
        outState.putInt(SORT_FILTER_INDEX, mSortFilterIndex);
        outState.putString(SORT_FILTER, mSortFilter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.market_list_menu, menu);
        // Favorites and "my ads" need an account. Inside "my ads" mode the entries that lead back
        // into it, along with subscribe and search, are hidden.
        menu.findItem(R.id.favorites).setVisible(SakhApp.isAccountExists());
        menu.findItem(R.id.my_ads).setVisible(SakhApp.isAccountExists() && !mIsMyAds);
        menu.findItem(R.id.subscribe).setVisible(!mIsMyAds);
        menu.findItem(R.id.search).setVisible(!mIsMyAds);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                // Opens the search form with the current chips. Its result returns to
                // onActivityResult under REQUEST_FOR_SEARCH_DIALOG.
                ArrayList<SearchFilter> searchFilters = getArguments().getParcelableArrayList(SEARCH_FILTERS);
                startActivityForResult(new Intent(getActivity(), SearchFormActivity.class)
                        .putExtra("search_form_url", SearchFormActivity.MARKET_SEARCH_FORM_URL)
                        .putExtra("filters", searchFilters), SearchFormActivity.REQUEST_FOR_SEARCH_DIALOG);
                Analytics.trackEventToYandex("Объявления", "{\"Список объявлений\": {\"Нажата кнопка\":\"Поиск\"}}");
                break;
            case R.id.my_ads:
                // Starts a new MarketListActivity with the same is_my_ads key that onCreate reads
                // from the host intent.
                Intent intentMyAds = new Intent(getContext(), MarketListActivity.class);
                intentMyAds.putExtra("is_my_ads", true);
                getActivity().startActivity(intentMyAds);
                Analytics.trackEventToYandex("Объявления", "{\"Список объявлений\": {\"Нажата кнопка\":\"Мои объявления\"}}");
                break;
            case R.id.subscribes_on_sellers:
                // Without an account, the account flow runs first and the subscriptions screen
                // opens only from onSuccess. A failed account flow does nothing.
                if (SakhApp.isAccountExists()) {
                    onSubscribeToSellers();
                } else {
                    ((BaseActivity) getActivity()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS", new BaseActivity.AddAccountResultListener() {
                        @Override
                        public void onSuccess() {
                            onSubscribeToSellers();
                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                }
                break;
            case R.id.subscribes_on_ads:
                // Same account gate as for sellers, leading to the ad-subscriptions screen
                // instead.
                if (SakhApp.isAccountExists()) {
                    onSubscribeToAds();
                } else {
                    ((BaseActivity) getActivity()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS", new BaseActivity.AddAccountResultListener() {
                        @Override
                        public void onSuccess() {
                            onSubscribeToAds();
                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                }
                break;
            case R.id.favorites: {
                Intent intentFavorites = new Intent(getContext(), MarketListActivity.class);
                intentFavorites.putExtra("favorites_ads", true);
                getActivity().startActivity(intentFavorites);
                Analytics.trackEventToYandex("Объявления", "{\"Список объявлений\": {\"Нажата кнопка\":\"Избранное\"}}");
                break;
            }
            case R.id.refresh:
                onRefresh();
                break;
        }
        // Always defers to super, even for items already handled above.
        return super.onOptionsItemSelected(item);
    }

    private void onSubscribeToSellers() {
        Analytics.trackEventToYandex("Объявления", "{\"Список объявлений\": {\"Нажата кнопка\":\"Подписки на продавцов\"}}");
        startActivity(new Intent(getContext(), MarketSellersListActivity.class));
    }

    private void onSubscribeToAds() {
        Analytics.trackEventToYandex("Объявления", "{\"Список объявлений\": {\"Нажата кнопка\":\"Подписки на объявления\"}}");
        Intent intent = new Intent(getContext(), SubscribesActivity.class);
        intent.putExtra("subscribes_section", "market");
        intent.putExtra("title_activity", "Подписки: Объявления");
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, and each branch below reads extras from data.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SearchFormActivity.REQUEST_FOR_SEARCH_DIALOG:
                    ArrayList<SearchFilter> filters = data.getParcelableArrayListExtra("filters");
                    // A null or empty filter list leaves the current list as it is. This branch
                    // does not change mUrl or request data itself; the only code here that
                    // rebuilds mUrl from filters and reloads is the onFiltersChanged callback
                    // passed in setSearchFilters.
                    if (filters != null && filters.size() > 0) {
                        ((BaseActivity) getActivity()).getSupportActionBar().setTitle("Результаты поиска");
                        mIsSearchResult = true;
                        mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
                        setSearchFilters(filters);
                        SearchFiltersAdapter searchFiltersAdapter = ((SearchFiltersAdapter) mFiltersList.getAdapter());
                        if (searchFiltersAdapter != null) {
                            searchFiltersAdapter.notifyFiltersChanged();
                        }
                    }
                    break;
                // The request code that onItemClick uses for editable or favorite ads; a
                // successful return reloads the whole list.
                case 7323: {
                    onRefresh();
                    break;
                }
                // After a successful add, opens the new ad's details using the sale_id returned by
                // the form.
                case MarketAddFormActivity.REQUEST_ADD_FORM: {
                    Intent intent = new Intent(getActivity(), MarketDetailsActivity.class);
                    intent.putExtra("ads_id", data.getStringExtra("sale_id"));
                    startActivity(intent);
                    break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before onActivityCreated, which depends on mToolbar, mFilterSpinner and mMarketList
        // being bound here.
        View view = inflater.inflate(R.layout.fragment_market_list, container, false);
        mToolbar = view.findViewById(R.id.toolbar);
        mFlipper = view.findViewById(R.id.flipper);
        mSwipeToRefresh = view.findViewById(R.id.refresh);
        mSwipeToRefresh.setColorSchemeResources(R.color.orange, R.color.orange_dark);
        mSwipeToRefresh.setOnRefreshListener(this);
        mViewListDescription = view.findViewById(R.id.listDescription);
        mViewList = view.findViewById(R.id.view_list);
        mViewList.setOnClickListener(mViewItemsClickListener);
        mViewGrid = view.findViewById(R.id.view_grid);
        mViewGrid.setOnClickListener(mViewItemsClickListener);
        mViewStream = view.findViewById(R.id.view_stream);
        mViewStream.setOnClickListener(mViewItemsClickListener);
        mFiltersList = view.findViewById(R.id.filters_list);
        mFiltersList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mFilterSpinner = view.findViewById(R.id.filterSpinner);
        mMarketList = view.findViewById(R.id.seller_items_list);
        mMarketList.setItemAnimator(new DefaultItemAnimator());
        // Loads more when the last row is visible, no load is running and there is no error
        // footer, since an error footer waits for an explicit retry. With 31 ads loaded and a
        // total of 100 it requests the next page; with 100 of 100 loaded it shows the subscribe
        // footer instead, except in the "my ads", favorites and subscriptions modes.
        mMarketList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast also holds for the grid layout, because GridLayoutManager extends
                // LinearLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                final int LAST_ITEM_LIST_VISIBLE_POSITION = layoutManager.getItemCount() - 1;
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                if (!mMarketListController.isWorking() && lastVisibleItemPosition == LAST_ITEM_LIST_VISIBLE_POSITION && !mMarketListAdapter.hasFooterError()) {
                    if (mMarketListAdapter.getItemTypeCount() < mMarketListController.getTotalCount()) {
                        mMarketListController.getMarketList(mMarketListAdapter.getItemTypeCount(), 31, mUrl, mSortFilter);
                    } else if (!mIsMyAds && !mIsFavorites && !mIsSubscribesResult) {
                        mMarketListAdapter.addFooterSubscribe();
                    }
                }
            }

        });
        mAddAds = view.findViewById(R.id.add_ad);
        // With an account, opens the add form for a result, handled under REQUEST_ADD_FORM.
        // Without one, it only starts the account flow, with no listener, so the form does not
        // open afterwards. The analytics event is sent in both cases.
        mAddAds.setOnClickListener(v -> {
            if (SakhApp.isAccountExists()) {
                startActivityForResult(new Intent(getActivity(), MarketAddFormActivity.class)
                        .putExtra("title_activity", "Добавление объявления")
                        .putExtra("form_url", MarketAddFormActivity.MARKET_ADD_FORM_URL), MarketAddFormActivity.REQUEST_ADD_FORM);
            } else {
                ((BaseActivity) getActivity()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS");
            }
            Analytics.trackEventToYandex("Объявления", "{\"Список объявлений\": {\"Нажата кнопка\":\"Добавить объявление\"}}");
        });
        mErrorRequestText = view.findViewById(R.id.error_text);
        mRetryRequestButton = view.findViewById(R.id.retry_button);
        // Retry on the error screen reloads from the top instead of resuming paging.
        mRetryRequestButton.setOnClickListener(v -> onRefresh());
        // Needed so that the system calls onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Maps each of the three toggle icons to its layout mode.
     */
    private final View.OnClickListener mViewItemsClickListener = v -> {
        switch (v.getId()) {
            case R.id.view_list:
                setRecyclerViewLayoutManager(mMarketList, ViewListType.ITEMS_VIEW_LIST);
                break;
            case R.id.view_grid:
                setRecyclerViewLayoutManager(mMarketList, ViewListType.ITEMS_VIEW_GRID);
                break;
            case R.id.view_stream:
                setRecyclerViewLayoutManager(mMarketList, ViewListType.ITEMS_VIEW_STREAM);
                break;
        }
    };

    /**
     * Keeps the user's place across a layout switch by reading the first fully visible position
     * from the old manager and scrolling back to it after the swap. The cast to
     * LinearLayoutManager holds for both managers created here. On the first call there is no
     * manager yet, so the list starts at 0.
     */
    public void setRecyclerViewLayoutManager(RecyclerView recyclerView, ViewListType viewListType) {
        int scrollPosition = 0;
        if (recyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }
        // The adapter is told the mode before the new manager is installed, so the rows it builds
        // after the swap use that mode.
        mMarketListAdapter.setViewListType(viewListType);
        switch (viewListType) {
            case ITEMS_VIEW_STREAM:
            case ITEMS_VIEW_LIST:
                mLayoutManager = new LinearLayoutManager(getActivity());
                break;
            case ITEMS_VIEW_GRID:
                mLayoutManager = new GridLayoutManager(getActivity(), ITEMS_VIEW_GRID_SPAN_COUNT);
                ((GridLayoutManager) mLayoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Service rows (view types 1-6) take the full grid width
                        switch (mMarketListAdapter.getItemViewType(position)) {
                            case RecyclerAdapterWithAdvert.ITEM_ADVERT_NATIVE:
                            case RecyclerAdapterWithAdvert.ITEM_ADVERT_GOOGLE:
                            case RecyclerAdapterWithAdvert.FOOTER_LOAD:
                            case RecyclerAdapterWithAdvert.FOOTER_ERROR:
                            case RecyclerAdapterWithAdvert.FOOTER_SUBSCRIBE:
                            case RecyclerAdapterWithAdvert.HEADER:
                                return ITEMS_VIEW_GRID_SPAN_COUNT;
                        }
                        return 1;
                    }
                });
                break;
        }
        recyclerView.setLayoutManager(mLayoutManager);
        // Setting the adapter again after the manager swap makes the list rebind its rows for the
        // new layout.
        recyclerView.setAdapter(mMarketListAdapter);
        recyclerView.scrollToPosition(scrollPosition);
        setSelectedViewType(viewListType);
        // commit writes synchronously, so the choice is stored before onResume or a new instance
        // reads it.
        mPreferences.edit().putString(LIST_ITEMS_VIEW_TYPE, viewListType.name()).commit();
    }

    /**
     * Only the active mode's icon uses its selected drawable and the other two are reset. Every
     * call, including the one from onResume, also sends a layout analytics event.
     */
    private void setSelectedViewType(ViewListType viewListType) {
        switch (viewListType) {
            case ITEMS_VIEW_LIST:
                mViewGrid.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_view_grid));
                mViewStream.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_view_stream));
                mViewList.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_view_list_selected));
                break;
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
        }
        Analytics.trackEventToYandex("Объявления", String.format("{\"Список объявлений\": {\"Вид списка\":\"%s\"}}", viewListType.name()));
    }

    private void startSubscribeDialog() {
        // Reuses the current chips as the starting point for a new subscription. onActivityResult
        // has no branch for REQUEST_FOR_SUBSCRIBE_DIALOG, so its result is ignored here.
        ArrayList<SearchFilter> searchFilters = getArguments().getParcelableArrayList(SEARCH_FILTERS);
        startActivityForResult(new Intent(getActivity(), SearchFormActivity.class)
                .putExtra("search_form_url", SearchFormActivity.MARKET_SEARCH_FORM_URL)
                .putExtra("filters", searchFilters)
                .putExtra("is_add_subscribe", true), SearchFormActivity.REQUEST_FOR_SUBSCRIBE_DIALOG);
        Analytics.trackEventToYandex("Объявления", "{\"Список объявлений\": {\"Нажата кнопка\":\"Подписаться\"}}");
    }

    @Override
    public void onRefresh() {
        mMarketListController.clearResult();
        mMarketListAdapter.clear();
        mMarketListAdapter.notifyDataSetChanged();
        mMarketList.scrollToPosition(0);
        mMarketListController.getMarketList(mMarketListAdapter.getItemTypeCount(), 31, mUrl, mSortFilter);
    }

    // Russian plural form of the word "ad" for the given count
    private String getEndingString(int total) {
        String ending = "объявлений";
        // Taking the count mod 100 singles out the teens. For example, 112 gives 12, which keeps
        // the default form; 21 gives 21 and 21 % 10 is 1, which gives the singular; 23 gives 3,
        // which gives the form for 2 to 4; 0 keeps the default.
        int n = total % 100;
        if (n < 11 || n > 19) {
            switch (n % 10) {
                case 1:
                    ending = "объявление";
                    break;
                case 2:
                case 3:
                case 4:
                    ending = "объявления";
                    break;
            }
        }
        return ending;
    }

    @Override
    public void onStarted(BaseController loader) {
        if (mMarketListAdapter != null && mMarketListAdapter.getItemCount() > 0) {
            mMarketListAdapter.addFooterLoad();
        } else {
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    /**
     * Inserts one row holding all the omonims at position 0. It is called only while the adapter
     * is empty, so the row heads the list. A missing response, content or omonim list adds
     * nothing.
     */
    private void addOmonims() {
        MarketListResponse lastResponse = mMarketListController.getLastResponse();
        if (lastResponse != null && lastResponse.getContent() != null && lastResponse.getContent().getOmonims() != null) {
            ArrayList<MarketOmonim> omonims = lastResponse.getContent().getOmonims();
            mMarketListAdapter.addItem(0, new MarketOmonimsItem(omonims));
        }
    }

    @Override
    public void onSucceeded(BaseController loader) {
        if (isAdded()) {
            mAddAds.setVisibility((mIsFavorites) ? View.GONE : View.VISIBLE);
            // A non-empty result means there are ads to show. An empty adapter takes the whole
            // accumulated result plus the omonims, while a filled adapter appends only the last
            // response's list and drops the loading footer.
            if (mMarketListController.getResult().size() > 0) {
                if (mSwipeToRefresh.isRefreshing()) {
                    mSwipeToRefresh.setRefreshing(false);
                }
                if (mFlipper.getDisplayedChild() != CONTENT_LAYOUT) {
                    mFlipper.setDisplayedChild(CONTENT_LAYOUT);
                }
                if (mMarketListAdapter.getItemCount() == 0) {
                    addOmonims();
                    mMarketListAdapter.addItems(mMarketListController.getResult());
                } else {
                    mMarketListAdapter.addItems(mMarketListController.getLastResponse().getContent().getList());
                    if (mMarketListAdapter.hasFooterLoad()) {
                        mMarketListAdapter.removeFooterLoad();
                    }
                }
                // A response that carries filters replaces the chip row, which rebuilds the chip
                // adapter, and then scrolls to the last removed chip's slot.
                if (mMarketListController.getLastResponse().getContent().getFilters() != null) {
                    setSearchFilters(mMarketListController.getLastResponse().getContent().getFilters());
                    mFiltersList.smoothScrollToPosition(mLastRemovedFilterPosition);
                }
                mMarketListAdapter.notifyDataSetChanged();
                // With a total of 23 this reads "Найдено 23 объявления", the plural form coming
                // from getEndingString.
                mViewListDescription.setText(String.format("Найдено %s %s", mMarketListController.getTotalCount(),
                        getEndingString(mMarketListController.getTotalCount())));
            } else {
                mSwipeToRefresh.setRefreshing(false);
                // The empty screen appears only when nothing is loaded at all. An empty later page
                // just stops the refresh spinner.
                if (mMarketListAdapter.getItemTypeCount() == 0) {
                    mViewListDescription.setText("");
                    mFlipper.setDisplayedChild(EMPTY_LAYOUT);
                }
            }
        }
    }

    @Override
    public void onFailed(BaseController loader) {
        // With nothing shown, the controller's error message fills the error screen and the add
        // button is hidden. Otherwise an error footer is added, and that footer blocks scroll
        // paging until onTryAgainClick removes it.
        if (isAdded()) {
            if (mSwipeToRefresh.isRefreshing()) {
                mSwipeToRefresh.setRefreshing(false);
            }
            if (mMarketListAdapter.getItemCount() == 0) {
                mErrorRequestText.setText(loader.getErrorMessage());
                mFlipper.setDisplayedChild(ERROR_LAYOUT);
                mAddAds.setVisibility(View.GONE);
            } else {
                mMarketListAdapter.addFooterError();
            }
        }
    }

    private void setSearchFilters(ArrayList<SearchFilter> searchFilters) {
        // Null or empty lists are ignored, leaving the previous chips and stored filters in place.
        // Otherwise the filters are saved into the arguments, so that search, subscribe and chip
        // clicks reopen the form with them, and a new chip adapter is installed.
        if (searchFilters != null && searchFilters.size() > 0) {
            getArguments().putParcelableArrayList(SEARCH_FILTERS, searchFilters);
            mFiltersList.setVisibility(View.VISIBLE);
            mFiltersList.setAdapter(new SearchFiltersAdapter(getContext(), searchFilters, new SearchFiltersInterface() {
                @Override
                public void onFiltersChanged(ArrayList<SearchFilter> changedFilters) {
                    // Rebuilds the path from the changed chips and reloads from the top. The
                    // scroll to 0 is posted 200 ms later on the calling thread's looper.
                    mUrl = "ads" + getUrlFromSearchFilters(changedFilters);
                    mMarketListAdapter.clear();
                    mMarketListAdapter.notifyDataSetChanged();
                    new Handler().postDelayed(() -> mMarketList.scrollToPosition(0), 200);
                    mMarketListController.clearResult();
                    mMarketListController.getMarketList(mMarketListAdapter.getItemTypeCount(), 31, mUrl, mSortFilter);
                }

                @Override
                public void onFilterClick(SearchFilter searchFilter) {
                    // Opens the search form with the full current filter list and marks the tapped
                    // chip as the one to focus.
                    startActivityForResult(new Intent(getActivity(), SearchFormActivity.class)
                            .putExtra("search_form_url", SearchFormActivity.MARKET_SEARCH_FORM_URL)
                            .putExtra("filters", getArguments().getParcelableArrayList(SEARCH_FILTERS))
                            .putExtra("focused_filter", searchFilter), SearchFormActivity.REQUEST_FOR_SEARCH_DIALOG);
                }

                @Override
                public void onFilterDelete(SearchFilter searchFilter, int position) {
                    // Only records the position here; onSucceeded uses it after the reload.
                    mLastRemovedFilterPosition = position;
                }
            }));
        }
    }

    public String getUrlFromSearchFilters(ArrayList<SearchFilter> searchFilters) {
        // Writes a leading "/" and then each filter as "name/value", joined by "/". For example,
        // [(a,1),(b,2)] gives "/a/1/b/2" and an empty list gives "/". indexOf finds the first
        // element that is equal by its equals method, so if the last filter equals an earlier one,
        // the result ends with an extra "/".
        StringBuilder url = new StringBuilder("/");
        for (SearchFilter searchFilter : searchFilters) {
            url.append(searchFilter.getFilter());
            url.append("/");
            url.append(searchFilter.getValue());
            if (searchFilters.indexOf(searchFilter) < searchFilters.size() - 1) {
                url.append("/");
            }
        }
        return url.toString();
    }

    /**
     * Adapter subclass that sends row and footer clicks back into this fragment's flow.
     */
    public class MarketListAdapter extends MarketAdsListAdapter {
        public MarketListAdapter(Context context, ViewListType viewListType) {
            super(context, viewListType);
        }

        @Override
        public void onSubscribeClick() {
            startSubscribeDialog();
        }

        @Override
        public void onTryAgainClick() {
            // Removes the error footer first, so that the scroll guard allows paging again, then
            // requests the next page from the current count without clearing the rows already
            // loaded.
            removeFooterError();
            mMarketListController.getMarketList(mMarketListAdapter.getItemTypeCount(), 31, mUrl, mSortFilter);
        }

        @Override
        public void onItemClick(MarketListItem marketListItem) {
            // Editable ads and favorites open for a result under code 7323, so the list reloads on
            // return. Adult ads ask for an age confirmation until the user accepts once, because
            // the answer is stored in preferences. The analytics event is sent even if the dialog
            // is cancelled.
            Intent intent = new Intent(getActivity(), MarketDetailsActivity.class);
            intent.putExtra("ads_id", marketListItem.getId());
            if (marketListItem.isEditable() || mIsFavorites) {
                startActivityForResult(intent, 7323);
            } else if (marketListItem.isAdult() && !mPreferences.getBoolean("is_adult_yes", false)) {
                new AlertDialog.Builder(getContext())
                        .setTitle("Подтвердите возраст")
                        .setMessage("Для просмотра объявления вам должно быть 18 лет и более.")
                        .setPositiveButton("Мне есть 18 лет", (dialog, which) -> {
                            mPreferences.edit().putBoolean("is_adult_yes", true).apply();
                            startActivity(intent);
                        })
                        .setNegativeButton("Отмена", null)
                        .create()
                        .show();
            } else {
                startActivity(intent);
            }
            Analytics.trackEventToYandex("Объявления", "{\"Список объявлений\": \"Переход к объявлению\"}");
        }

        @Override
        public void onItemOmonimClick(MarketOmonim marketOmonim) {
            // Opens the profile screen with the omonim's urn, given both as a "/s/" filter path
            // and as the profile id.
            startActivity(new Intent(getActivity(), ProfileActivity.class)
                    .putExtra("filter", "/s/" + marketOmonim.getUrn())
                    .putExtra("profile_id", marketOmonim.getUrn()));
        }
    }
}
