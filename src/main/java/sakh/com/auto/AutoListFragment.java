/*
 * Shows a paged, sortable and filterable list of auto ads in a list, grid or stream layout, fed by
 * an AutoListController that calls back into this fragment. onCreate reads the mode flags (my ads,
 * favorites, seller ads, search result, subscriptions) and the list path, then obtains and
 * observes the controller; onActivityCreated builds the adapter and sort spinner and requests the
 * first page. The controller's onStarted, onSucceeded and onFailed callbacks switch a ViewFlipper
 * between wait, content, empty and error pages, or add and remove footers once rows exist.
 * Scrolling to the last row requests the next page, using the adapter's item count as the offset,
 * while refresh, sort and filter changes clear both controller and adapter before reloading.
 * Search filters are written back into the fragment arguments so that the search form, the
 * subscribe dialog and the filter chips reopen with the current set.
 */
package sakh.com.auto;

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
import android.widget.Toast;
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

import sakh.com.addform_new.BaseAddFormActivity;
import sakh.com.analytics.Analytics;
import sakh.com.auto.addform.AutoAddFormActivity;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.main.SakhApp;
import sakh.com.main.SortDialog;
import sakh.com.main.SortFilter;
import sakh.com.main.SortFilters;
import sakh.com.recyclers.RecyclerAdapterWithAdvert;
import sakh.com.recyclers.ViewListType;
import sakh.com.search.SearchFilter;
import sakh.com.search.SearchFiltersAdapter;
import sakh.com.search.SearchFiltersInterface;
import sakh.com.search.SearchFormActivity;
import sakh.com.subscribes.SubscribesActivity;

/**
 * Acts as the observer for controller load events, the swipe-to-refresh listener and the sort
 * selection listener; the spinner in onActivityCreated also calls onFilter directly.
 */
public class AutoListFragment extends BaseFragment implements DataLoadListener,
        SwipeRefreshLayout.OnRefreshListener, SortDialog.OnSortFilterSelectedListener {

    /**
     * Default shared preferences; they hold the chosen layout type under LIST_ITEMS_VIEW_TYPE.
     */
    private SharedPreferences mPreferences = null;
    private AutoListAdapter mAutoListAdapter;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mAutoList = null;
    private SwipeRefreshLayout mSwipeToRefresh = null;

    /**
     * Path passed to the controller on every page request; while search filters apply it is
     * replaced with "list" followed by the path built from the filters.
     */
    private String mUrl;
    /**
     * Key of the selected sort filter, passed with every request; it stays empty until a sort is
     * picked or restored from saved state.
     */
    private String mSortFilter = "";

    /**
     * Mode flags read from the host intent on first creation and from saved state afterwards; they
     * decide menu items, the add button, the sort set and whether the subscribe footer is offered.
     */
    private boolean mIsMyAds;
    private boolean mIsFavorites;
    private boolean mIsSearchResult;
    private boolean mIsSubscribesResult;
    private boolean mIsSellerAds;
    private static final String LIST_ITEMS_VIEW_TYPE = "list_items_view_type";
    private static final String SORT_FILTER_INDEX = "sort_filter_index";
    private static final String SORT_FILTER = "sort_filter";
    private static final String SEARCH_FILTERS = "search_filters";
    private static final String ADS_ID = "ads_id";
    private static final String IS_SEARCH_RESULT = "is_search_result";
    private FloatingActionButton mAddAds;

    private Toolbar mToolbar;
    /**
     * Child indices for mFlipper; setDisplayedChild works by index, so these must follow the order
     * of the flipper's children in the layout.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int EMPTY_LAYOUT = 2;
    private static final int ERROR_LAYOUT = 3;
    private ViewFlipper mFlipper;
    private TextView mErrorRequestText;
    private Button mRetryRequestButton;

    /**
     * Number of grid columns; it is also the span size that makes headers, footers and adverts
     * fill a whole grid row.
     */
    private static final int ITEMS_VIEW_GRID_SPAN_COUNT = 2;
    private TextView mViewListDescription;
    private Spinner mSortFilterSpinner;
    private ImageView mViewList;
    private ImageView mViewGrid;
    private ImageView mViewStream;

    /**
     * Total shown in the header text; it is decremented locally when an ad is removed from
     * favorites inside the favorites list.
     */
    private int lastLocalItemCount;
    /**
     * Spinner position of the current sort; the spinner callback uses it to skip reselection of
     * the same position.
     */
    private int mSortFilterIndex;

    private RecyclerView mFiltersList;
    /**
     * Position of the filter chip deleted last; the chip list scrolls back to it after filters
     * come back in a response.
     */
    private int lastRemovedFilterPosition;

    private AutoListController mAutoListController;

    /**
     * The path is stored under "auto_list_url", which onCreate reads on first creation.
     */
    public static AutoListFragment newInstance(String url) {
        AutoListFragment instance = new AutoListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("auto_list_url", url);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * No path is stored here, so mUrl starts null; onActivityCreated builds it from these filters
     * only when the host intent has is_search_result set.
     */
    public static AutoListFragment newInstance(ArrayList<SearchFilter> filters) {
        AutoListFragment instance = new AutoListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("search_filters", filters);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs a list-view analytics event on every creation, including recreation.
        Analytics.trackEventToYandex("Авто", "{\"Список объявлений\": \"Просмотр\"}");

        mPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // On first creation the flags come from the host activity's intent; on recreation they and
        // the sort state come from the bundle written by onSaveInstanceState.
        if (savedInstanceState == null) {
            mUrl = getArguments().getString("auto_list_url");
            mIsSellerAds = getActivity().getIntent().getBooleanExtra("is_seller_ads_list", false);
            mIsMyAds = getActivity().getIntent().getBooleanExtra("is_my_ads", false);
            mIsFavorites = getActivity().getIntent().getBooleanExtra("favorites_ads", false);
            mIsSearchResult = getActivity().getIntent().getBooleanExtra("is_search_result", false);
            mIsSubscribesResult = getActivity().getIntent().getBooleanExtra("is_subscribes_result", false);
        } else {
            mUrl = savedInstanceState.getString("auto_list_url");
            mIsSearchResult = savedInstanceState.getBoolean(IS_SEARCH_RESULT, false);
            mIsSubscribesResult = savedInstanceState.getBoolean("is_subscribes_result", false);
            mIsSellerAds = savedInstanceState.getBoolean("is_seller_ads_list", false);
            mIsMyAds = savedInstanceState.getBoolean("is_my_ads", false);
            mIsFavorites = savedInstanceState.getBoolean("favorites_ads", false);
            mSortFilterIndex = savedInstanceState.getInt(SORT_FILTER_INDEX, 0);
            mSortFilter = savedInstanceState.getString(SORT_FILTER);
        }

        // The second argument is true only on first creation. Registering here lets load callbacks
        // reach this fragment until onDestroy unregisters it.
        mAutoListController = AutoListController.getInstance(mUrl, savedInstanceState == null);
        mAutoListController.registerObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters before destroying the controller, so no callback reaches a fragment that is
        // going away.
        if (mAutoListController != null) {
            mAutoListController.unregisterObserver(this);
            mAutoListController.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the stored layout type, defaulting to grid, on every resume; this also rebinds
        // the adapter and highlights the matching icon.
        setRecyclerViewLayoutManager(mAutoList, ViewListType.valueOf(mPreferences.getString(
                LIST_ITEMS_VIEW_TYPE, ViewListType.ITEMS_VIEW_GRID.name())));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Looks up the views and attaches listeners; the adapter is attached later in
        // onActivityCreated.
        View rootView = inflater.inflate(R.layout.fragment_auto_list, container, false);
        mToolbar = (Toolbar)rootView.findViewById(R.id.toolbar);

        mSwipeToRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
        mSwipeToRefresh.setColorSchemeResources(R.color.orange, R.color.orange_dark);
        mSwipeToRefresh.setOnRefreshListener(this);

        mFlipper = (ViewFlipper) rootView.findViewById(R.id.flipper);
        mViewListDescription = (TextView) rootView.findViewById(R.id.listDescription);

        mViewList = (ImageView) rootView.findViewById(R.id.view_list);
        // The three layout icons share one listener that tells them apart by view id.
        mViewList.setOnClickListener(mViewItemsClickListener);

        mViewGrid = (ImageView) rootView.findViewById(R.id.view_grid);
        mViewGrid.setOnClickListener(mViewItemsClickListener);

        mViewStream = (ImageView) rootView.findViewById(R.id.view_stream);
        mViewStream.setOnClickListener(mViewItemsClickListener);

        mFiltersList =(RecyclerView) rootView.findViewById(R.id.filters_list);
        mFiltersList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        mAutoList = (RecyclerView)rootView.findViewById(R.id.autoList);
        // Initial linear manager; setRecyclerViewLayoutManager replaces it, and the scroll
        // listener reads whichever one is current.
        mLayoutManager = new LinearLayoutManager(getContext());
        mAutoList.setLayoutManager(mLayoutManager);

        mAutoList.setItemAnimator(new DefaultItemAnimator());
        mSortFilterSpinner = (Spinner) rootView.findViewById(R.id.filterSpinner);

        // Pagination trigger, checked on every scroll event.
        mAutoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = mLayoutManager.getItemCount();
                int lastItem = mLayoutManager.findLastVisibleItemPosition();
                // A new page is asked for only while the controller is idle, the last row is
                // visible and no error footer is shown; the error footer therefore blocks further
                // pages until its retry is used.
                if (!mAutoListController.isWorking()
                        && lastItem == (totalItemCount - 1)
                        && !mAutoListAdapter.hasFooterError()) {
                    // The adapter's item count serves both as the next offset and as the measure
                    // against the server total; for example, 20 loaded of 45 requests
                    // ROWS_LOAD_COUNT rows starting at offset 20.
                    if (mAutoListAdapter.getItemTypeCount() < mAutoListController.getTotalCount()) {
                        mAutoListController.getAutoList(mUrl, mSortFilter, mAutoListAdapter.getItemTypeCount(), BaseActivity.ROWS_LOAD_COUNT);
                    } else {
                        // When everything is loaded, the subscribe footer is offered only in the
                        // general list and in search results.
                        if (mIsMyAds || mIsFavorites || mIsSellerAds || mIsSubscribesResult) {
                            return;
                        }

                        mAutoListAdapter.addFooterSubscribe();
                    }
                }
            }
        });

        mAddAds = (FloatingActionButton) rootView.findViewById(R.id.add_ad);
        // With an account, opens the add form under REQUEST_ADD_FORM, whose OK result opens the
        // new ad's details in onActivityResult; without one, asks the host activity to add an
        // account. The analytics event is logged in both cases.
        mAddAds.setOnClickListener(v -> {
            if (SakhApp.isAccountExists()) {
                startActivityForResult(new Intent(getActivity(), AutoAddFormActivity.class)
                        .putExtra("title_activity", "Добавление объявления")
                        .putExtra("form_url", AutoAddFormActivity.AUTO_ADD_FORM_URL), BaseAddFormActivity.REQUEST_ADD_FORM);
            } else {
                ((BaseActivity)getActivity()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS");
            }
            Analytics.trackEventToYandex("Авто", "{\"Список объявлений\": {\"Нажата кнопка\":\"Добавить объявление\"}}");
        });

        mErrorRequestText = (TextView) rootView.findViewById(R.id.error_text);
        mRetryRequestButton = (Button) rootView.findViewById(R.id.retry_button);
        // Retry reuses onRefresh, so the list reloads from the start.
        mRetryRequestButton.setOnClickListener(v -> {
            onRefresh();
        });
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The adapter is built here because it needs the mode flags from onCreate and the views
        // from onCreateView.
        super.onActivityCreated(savedInstanceState);

        ((BaseActivity)getActivity()).setToolbar(mToolbar);
        ((BaseActivity)getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);

        mAutoListAdapter = new AutoListAdapter(getContext(), ViewListType.valueOf(mPreferences.getString(
                LIST_ITEMS_VIEW_TYPE, ViewListType.ITEMS_VIEW_GRID.name())));
        mAutoList.setAdapter(mAutoListAdapter);

        ArrayList<SortFilter> filters;
        // My ads and favorites each get their own sort set; every other mode uses the general list
        // set.
        if (mIsMyAds)
            filters = SortFilters.AUTO_MY_ADS_SORT_FILTERS;
        else if (mIsFavorites) {
            filters = SortFilters.AUTO_FAV_LIST_SORT_FILTERS;
        } else {
            filters = SortFilters.AUTO_LIST_SORT_FILTERS;
        }
        final ArrayAdapter<SortFilter> adapter = new ArrayAdapter<SortFilter>(getContext(), android.R.layout.simple_spinner_dropdown_item, filters);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSortFilterSpinner.setAdapter(adapter);
        mSortFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // setSelection below, and the spinner's first layout, report the already current
                // position; this check keeps those reports from reloading the list.
                if (position == mSortFilterIndex) {
                    return;
                }
                onFilter(adapter.getItem(position), position);
                Analytics.trackEventToYandex("Авто", String.format("{\"Список объявлений\": {\"Сортировка\":\"%s\"}}", adapter.getItem(position).getTitle()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mSortFilterSpinner.setSelection(mSortFilterIndex);

        // The add button is hidden in the favorites and seller lists.
        mAddAds.setVisibility(mIsFavorites || mIsSellerAds ? View.GONE : View.VISIBLE);

        // For search results, the chips are shown and mUrl is rebuilt from the argument filters
        // before the first request uses it.
        if (mIsSearchResult) {
            setSearchFilters(getArguments().getParcelableArrayList("search_filters"));
            mUrl = "list" + getUrlFromSearchFilters(getArguments().getParcelableArrayList("search_filters"));
        }
        // First page request; on a fresh adapter the offset is 0.
        mAutoListController.getAutoList(mUrl, mSortFilter, mAutoListAdapter.getItemTypeCount(), BaseActivity.ROWS_LOAD_COUNT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves every value that the recreation branch of onCreate reads; the search filters
        // survive in the fragment arguments instead.
        super.onSaveInstanceState(outState);
        outState.putString("auto_list_url", mUrl);
        outState.putBoolean(IS_SEARCH_RESULT, mIsSearchResult);
        outState.putBoolean("is_subscribes_result", mIsSubscribesResult);
        outState.putBoolean("is_seller_ads_list", mIsSellerAds);
        outState.putBoolean("is_my_ads", mIsMyAds);
        outState.putBoolean("favorites_ads", mIsFavorites);
        outState.putInt(SORT_FILTER_INDEX, mSortFilterIndex);
        outState.putString(SORT_FILTER, mSortFilter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Account-only items are hidden without an account, and items that would open the current
        // mode again are hidden as well.
        inflater.inflate(R.menu.auto_list_menu, menu);
        menu.findItem(R.id.favorites).setVisible(SakhApp.isAccountExists() && !mIsFavorites);
        menu.findItem(R.id.subscribes_on_ads).setVisible(SakhApp.isAccountExists());
        menu.findItem(R.id.subscribe).setVisible(SakhApp.isAccountExists());
        menu.findItem(R.id.my_ads).setVisible(SakhApp.isAccountExists() && !mIsMyAds);
        menu.findItem(R.id.search).setVisible(!mIsMyAds);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // My ads and favorites open a new AutoListActivity whose fragment reads these extras in
        // onCreate; search passes the current filters, and its result comes back in
        // onActivityResult.
        switch (item.getItemId()) {
            case R.id.my_ads:
                Intent intent = new Intent(getActivity(), AutoListActivity.class);
                intent.putExtra("is_my_ads", true);
                intent.putExtra("auto_list_page", -1);
                getActivity().startActivity(intent);
                Analytics.trackEventToYandex("Авто", "{\"Список объявлений\": {\"Нажата кнопка\":\"Мои объявления\"}}");
                break;
            case R.id.favorites:
                intent = new Intent(getActivity(), AutoListActivity.class);
                intent.putExtra("favorites_ads", true);
                intent.putExtra("auto_list_page", 0);
                getActivity().startActivity(intent);
                Analytics.trackEventToYandex("Авто", "{\"Список объявлений\": {\"Нажата кнопка\":\"Избранное\"}}");
                break;
            case R.id.subscribe:
                startSubscribeDialog();
                break;
            case R.id.search:
                ArrayList<SearchFilter> filters = getArguments().getParcelableArrayList("search_filters");
                startActivityForResult(new Intent(getActivity(), SearchFormActivity.class)
                                .putExtra("search_form_url", SearchFormActivity.AUTO_SEARCH_FORM_URL)
                                .putExtra("filters",filters),
                        SearchFormActivity.REQUEST_FOR_SEARCH_DIALOG);
                Analytics.trackEventToYandex("Авто", "{\"Список объявлений\": {\"Нажата кнопка\":\"Поиск\"}}");
                break;
            case R.id.subscribes_on_ads:
                intent = new Intent(getActivity(), SubscribesActivity.class);
                intent.putExtra("subscribes_section", "auto");
                intent.putExtra("title_activity", "Подписки: Авто");
                startActivity(intent);
                Analytics.trackEventToYandex("Авто", "{\"Список объявлений\": {\"Нажата кнопка\":\"Подписки на объявления\"}}");
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled; every result is still passed to super.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case BaseAddFormActivity.REQUEST_ADD_FORM:
                    // The add form returns the new ad's id as "sale_id", which opens its details.
                    Intent intent = new Intent(getActivity(), AutoDetailsActivity.class);
                    intent.putExtra(ADS_ID, data.getStringExtra("sale_id"));
                    startActivity(intent);
                    break;
                // 7323 is the request code onItemClick uses for the my-ads and favorites lists; an
                // OK result reloads the list, since the opened ad may have changed.
                case 7323:
                    onRefresh();
                    break;
                case SearchFormActivity.REQUEST_FOR_SEARCH_DIALOG:
                    ArrayList<SearchFilter> newFilters = data.getParcelableArrayListExtra("filters");
                    // A null or empty filter list leaves the current list and chips untouched.
                    if (newFilters != null && newFilters.size() > 0) {
                        ((BaseActivity) getActivity()).getSupportActionBar().setTitle("Результаты поиска");

                        // Marks the list as a search result and shows the wait page;
                        // setSearchFilters stores the filters and installs a new chip adapter
                        // before that adapter is notified.
                        mIsSearchResult = true;
                        mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
                        setSearchFilters(newFilters);
                        SearchFiltersAdapter adapter = (SearchFiltersAdapter) mFiltersList.getAdapter();
                        if (adapter != null) adapter.notifyFiltersChanged();
                    }
                    break;
                case SearchFormActivity.REQUEST_FOR_SUBSCRIBE_DIALOG:
                    // Confirms a subscription added through startSubscribeDialog.
                    Toast.makeText(getContext(), "Подписка успешно добавлена!", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the search form in subscribe mode with the current argument filters; it is reached
     * from the menu and from the adapter's subscribe footer.
     */
    private void startSubscribeDialog() {
        ArrayList<SearchFilter> filters = getArguments().getParcelableArrayList("search_filters");

        startActivityForResult(new Intent(getActivity(), SearchFormActivity.class)
                        .putExtra("search_form_url", SearchFormActivity.AUTO_SEARCH_FORM_URL)
                        .putExtra("filters", filters)
                        .putExtra("is_add_subscribe", true),
                SearchFormActivity.REQUEST_FOR_SUBSCRIBE_DIALOG);

        Analytics.trackEventToYandex("Авто", "{\"Список объявлений\": {\"Нажата кнопка\":\"Подписаться\"}}");

    }

    /**
     * With rows already shown, a loading footer marks the next page; otherwise the wait page and a
     * placeholder header appear.
     */
    @Override
    public void onStarted(BaseController controller) {
        if (mAutoListAdapter.getItemCount() > 0) {
            mAutoListAdapter.addFooterLoad();
        } else {
            mViewListDescription.setText("...");
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    /**
     * Ignored when the fragment isn't attached to an activity.
     */
    @Override
    public void onSucceeded(BaseController controller) {
        if (!isAdded()) {
            return;
        }

        // A non-empty accumulated result shows content; otherwise the else branch handles the
        // empty case.
        if (mAutoListController.getResult() != null && mAutoListController.getResult().size() > 0) {
            if (mSwipeToRefresh.isRefreshing()) {
                mSwipeToRefresh.setRefreshing(false);
            }

            if (mFlipper.getDisplayedChild() != CONTENT_LAYOUT) mFlipper.setDisplayedChild(CONTENT_LAYOUT);
            // An empty adapter takes the controller's whole accumulated result; a filled one
            // appends only the last response's page and then drops the loading footer.
            if (mAutoListAdapter.getItemCount() == 0) {
                mAutoListAdapter.addItems(mAutoListController.getResult());
            } else {
                mAutoListAdapter.addItems(mAutoListController.getLastResponse().getContent().getList());
                if (mAutoListAdapter.hasFooterLoad()) mAutoListAdapter.removeFooterLoad();
            }

            // Filters returned by the server replace the chips, and the chip list scrolls to the
            // last deleted position.
            if (mAutoListController.getLastResponse().getContent().getFilters() != null) {
                setSearchFilters(mAutoListController.getLastResponse().getContent().getFilters());
                mFiltersList.smoothScrollToPosition(lastRemovedFilterPosition);
            }

            mAutoListAdapter.notifyDataSetChanged();

            if (lastLocalItemCount == 0 || mAutoListController.getTotalCount() != 0) {
                // keep the previous count when the controller reports zero
                lastLocalItemCount = mAutoListController.getTotalCount();
            }

            // For example, a total of 21 gives "Всего 21 объявление" through getEndingString.
            mViewListDescription.setText(String.format("Всего %s %s", lastLocalItemCount,
                    getEndingString(lastLocalItemCount)));
        } else {
            // Nothing loaded: the refresh spinner and loading footer are cleared, and the empty
            // page appears only when the adapter holds no items.
            if (mSwipeToRefresh.isRefreshing()) {
                mSwipeToRefresh.setRefreshing(false);
            }
            if (mAutoListAdapter.hasFooterLoad()) mAutoListAdapter.removeFooterLoad();
            if (mAutoListAdapter.getItemTypeCount() == 0) {
                mFlipper.setDisplayedChild(EMPTY_LAYOUT);
            }
        }
    }

    /**
     * Ignored when the fragment isn't attached to an activity.
     */
    @Override
    public void onFailed(final BaseController controller) {
        if (!isAdded()) {
            return;
        }

        if (mSwipeToRefresh.isRefreshing()) {
            mSwipeToRefresh.setRefreshing(false);
        }

        // With no rows, the controller's error message goes on the error page; otherwise an error
        // footer is appended under the loaded rows.
        if (mAutoListAdapter.getItemCount() == 0) {
            mErrorRequestText.setText(controller.getErrorMessage());
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
        } else {
            mAutoListAdapter.addFooterError();
        }
    }

    /**
     * Records the new sort index and key, shows the wait page and reloads from the start.
     */
    @Override
    public void onFilter(SortFilter filter, int index) {
        Analytics.trackEventToYandex("Авто", "{\"Список объявлений\": {\"Нажата кнопка\":\"Фильтр\"}}");
        mSortFilterIndex = index;
        mSortFilter = filter.getKey();

        mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        onRefresh();
    }

    /**
     * Picks the Russian plural form of the word for the count: 112 gives 12, which lies in 11 to
     * 19, so the many form; 21 ends in 1, so the singular form; 3 gives the few form; 0 and 5 give
     * the many form.
     */
    private String getEndingString(int itemsCount) {
        itemsCount = itemsCount % 100;
        if (itemsCount >= 11 && itemsCount <= 19) return "объявлений";

        switch (itemsCount % 10) {
            case 1: return "объявление";
            case 2:
            case 3:
            case 4: return "объявления";
            default: return "объявлений";
        }
    }

    /**
     * Maps each layout icon to its layout type.
     */
    private final View.OnClickListener mViewItemsClickListener = view -> {
        switch (view.getId()) {
            case R.id.view_list:
                setRecyclerViewLayoutManager(mAutoList, ViewListType.ITEMS_VIEW_LIST);
                break;
            case R.id.view_grid:
                setRecyclerViewLayoutManager(mAutoList, ViewListType.ITEMS_VIEW_GRID);
                break;
            case R.id.view_stream:
                setRecyclerViewLayoutManager(mAutoList, ViewListType.ITEMS_VIEW_STREAM);
                break;
        }
    };

    /**
     * Switches the adapter's view type and the layout manager, then scrolls back to the first
     * fully visible row. The cast works for grids too, because GridLayoutManager extends
     * LinearLayoutManager.
     */
    public void setRecyclerViewLayoutManager(RecyclerView recyclerView, ViewListType viewType) {
        // Remember the first fully visible item to scroll back to it after the layout is switched
        int scrollPosition = 0;

        // If a layout manager has already been set, get the current scroll position.
        if (recyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerView
                    .getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }

        // The adapter must know the new type before it is set on the list again, so rows rebind
        // with the matching views.
        mAutoListAdapter.setViewListType(viewType);
        switch (viewType) {
            case ITEMS_VIEW_LIST:
            case ITEMS_VIEW_STREAM:
                mLayoutManager = new LinearLayoutManager(getActivity());
                break;
            case ITEMS_VIEW_GRID:
                mLayoutManager = new GridLayoutManager(getActivity(), ITEMS_VIEW_GRID_SPAN_COUNT);
                ((GridLayoutManager)mLayoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // these view types take the whole row
                        switch (mAutoListAdapter.getItemViewType(position)) {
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
            default:
                break;
        }

        // Set the new layout manager and scroll position
        recyclerView.setLayoutManager(mLayoutManager);
        // Setting the adapter again forces every row to be rebuilt for the new type.
        recyclerView.setAdapter(mAutoListAdapter);
        recyclerView.scrollToPosition(scrollPosition);

        // Highlights the icon and stores the type with a synchronous commit, so onResume and the
        // next adapter see it.
        setSelectedViewType(viewType);
        mPreferences.edit().putString(LIST_ITEMS_VIEW_TYPE, viewType.name()).commit();

    }

    /**
     * Exactly one icon gets its selected drawable; an analytics event is logged on each call, so
     * also on every resume.
     */
    private void setSelectedViewType(ViewListType viewType) {
        switch (viewType) {
            case ITEMS_VIEW_GRID:
                mViewGrid.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_view_grid_selected));
                mViewStream.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_view_stream));
                mViewList.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_view_list));
                break;
            case ITEMS_VIEW_LIST:
                mViewGrid.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_view_grid));
                mViewStream.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_view_stream));
                mViewList.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_view_list_selected));
                break;
            case ITEMS_VIEW_STREAM:
                mViewGrid.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_view_grid));
                mViewStream.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_view_stream_selected));
                mViewList.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_view_list));
                break;

        }

        Analytics.trackEventToYandex("Авто", String.format("{\"Список объявлений\": {\"Вид списка\":\"%s\"}}", viewType.name()));
    }

    /**
     * Clears the controller's result before the adapter, so the request starts from the adapter's
     * emptied count and onSucceeded takes the whole new result.
     */
    @Override
    public void onRefresh() {
        mAutoListController.clearResult();
        mAutoListAdapter.clear();
        mAutoListAdapter.notifyDataSetChanged();
        mAutoList.scrollToPosition(0);

        mAutoListController.getAutoList(mUrl, mSortFilter, mAutoListAdapter.getItemTypeCount(), BaseActivity.ROWS_LOAD_COUNT);
    }

    /**
     * Null or empty lists are ignored. Otherwise the list is stored under the same key that the
     * search form, the subscribe dialog and chip clicks read, and a new chip adapter replaces the
     * old one.
     */
    private void setSearchFilters(ArrayList<SearchFilter> newFilters) {
        if (newFilters != null && newFilters.size() > 0) {
            getArguments().putParcelableArrayList(SEARCH_FILTERS, newFilters);
            mFiltersList.setVisibility(View.VISIBLE);
            mFiltersList.setAdapter(new SearchFiltersAdapter(getContext(), newFilters, new SearchFiltersInterface() {
                @Override
                public void onFiltersChanged(ArrayList<SearchFilter> filters) {
                    mUrl = "list" + getUrlFromSearchFilters(filters);
                    mAutoListAdapter.clear();
                    mAutoListAdapter.notifyDataSetChanged();
                    Handler handler = new Handler();
                    handler.postDelayed(() -> mAutoList.scrollToPosition(0), 200);

                    mAutoListController.clearResult();
                    mAutoListController.getAutoList(mUrl, mSortFilter, mAutoListAdapter.getItemTypeCount(), BaseActivity.ROWS_LOAD_COUNT);
                }

                @Override
                public void onFilterClick(SearchFilter item) {
                    startActivityForResult(new Intent(getActivity(), SearchFormActivity.class)
                                    .putExtra("search_form_url", SearchFormActivity.AUTO_SEARCH_FORM_URL)
                                    .putExtra("filters",getArguments().getParcelableArrayList("search_filters"))
                                    .putExtra("focused_filter", item),
                            SearchFormActivity.REQUEST_FOR_SEARCH_DIALOG);
                }

                @Override
                public void onFilterDelete(SearchFilter item, int position) {
                    lastRemovedFilterPosition = position;
                }
            }));
        }
    }

    /**
     * Joins each filter's name and value with slashes after a leading slash; for example, filters
     * (a, 1) and (b, 2) give "/a/1/b/2", and an empty list gives "/".
     */
    public String getUrlFromSearchFilters(ArrayList<SearchFilter> filters) {
        StringBuilder urlBuilder = new StringBuilder("/");
        for (SearchFilter filter : filters) {
            urlBuilder.append(filter.getFilter());
            urlBuilder.append("/");
            urlBuilder.append(filter.getValue());
            // Adds a separator after every filter except the last one, located through indexOf.
            if (filters.indexOf(filter) < filters.size() - 1) urlBuilder.append("/");
        }

        return urlBuilder.toString();
    }

    /**
     * An inner class, so that its click callbacks can reach the fragment's controller, URL, flags
     * and header.
     */
    public class AutoListAdapter extends AutoAdsListAdapter {

        @Override
        public void onSubscribeClick() {
            startSubscribeDialog();
        }

        @Override
        public void onTryAgainClick() {
            mAutoListController.getAutoList(mUrl, mSortFilter, mAutoListAdapter.getItemTypeCount(), BaseActivity.ROWS_LOAD_COUNT);
        }

        /**
         * Reads mIsMyAds, so it must be built after onCreate has set the flags.
         */
        public AutoListAdapter(Context context, ViewListType viewType) {
            super(context, viewType);
            setIsMyAdsList(mIsMyAds);
        }

        @Override
        public void onItemClick(final AutoListItem item) {
            Intent intent = new Intent(getActivity(), AutoDetailsActivity.class);
            intent.putExtra(ADS_ID, item.getId());
            if (mIsMyAds || mIsFavorites) {
                startActivityForResult(intent, 7323);
            } else {
                startActivity(intent);
            }

            Analytics.trackEventToYandex("Авто", "{\"Список объявлений\": \"Переход к объявлению\"}");
        }

        @Override
        public void onFavoriteClick(final AutoListItem listItem, View view) {
            Analytics.trackEventToYandex("Авто", "{\"Элемент списка\": {\"Нажата кнопка\":\"Добавить в избранное\"}}");
            final ImageView favorite = (ImageView)view;
            if (SakhApp.isAccountExists()) {
                AutoFavoritesController controller = AutoFavoritesController.getInstance();
                final DataLoadListener listener = new DataLoadListener() {
                    @Override
                    public void onStarted(BaseController controller) {
                        favorite.setEnabled(false);
                    }

                    @Override
                    public void onSucceeded(BaseController controller) {
                        controller.unregisterObserver(this);
                        favorite.setEnabled(true);

                        // The favorite flag is flipped only after the server call succeeds.
                        listItem.setFavorite(!listItem.isFavorite());
                        // In the favorites list, the ad is removed and the header count drops; for
                        // example, 3 becomes 2 and the text is updated, while 1 becomes 0 and the
                        // list reloads to show its empty state.
                        if (mIsFavorites) {
                            removeItem(listItem);
                            if (--lastLocalItemCount > 0) {
                                mViewListDescription.setText(String.format("Всего %s %s", lastLocalItemCount,
                                        getEndingString(lastLocalItemCount)));
                            } else {
                                onRefresh();
                            }
                        } else {
                            favorite.setImageDrawable(ContextCompat.getDrawable(getContext(),
                                    listItem.isFavorite() ? R.drawable.favorite_enable : R.drawable.favorite_disable_white));
                        }
                        Toast.makeText(getContext(), listItem.isFavorite() ?
                                        "Добавлено в избранное" : "Удалено из избранного",
                                Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onFailed(BaseController controller) {
                        favorite.setEnabled(true);
                        controller.unregisterObserver(this);
                        Toast.makeText(getContext(), controller.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                };
                controller.registerListener(listener);

                // Removal inside the favorites list asks for confirmation, and declining or
                // cancelling unregisters the listener; elsewhere the flag is toggled at once.
                if (listItem.isFavorite()) {
                    if (mIsFavorites) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Внимание");
                        builder.setMessage("Вы действительно хотите удалить из избранного?");
                        builder.setPositiveButton("Да", (dialog, id) -> controller.setFavorites(listItem.getId(), "remove"));
                        builder.setNegativeButton("Нет", (dialog, id) -> controller.unregisterObserver(listener));
                        builder.setOnCancelListener(dialog -> controller.unregisterObserver(listener));
                        builder.show();
                    } else {
                        controller.setFavorites(listItem.getId(), "remove");
                    }
                } else {
                    controller.setFavorites(listItem.getId(), "add");
                }

            } else {
                ((BaseActivity) getContext()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS");
            }
        }

    }

}
