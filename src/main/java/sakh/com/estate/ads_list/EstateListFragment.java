/*
 * Shows a paged list of estate ads for the plain feed, the user's own ads, favorites, search
 * results or subscription results, picking the mode from host-activity extras or saved state.
 * EstateListController does the loading and reports back through the DataLoadListener callbacks;
 * those switch the ViewFlipper between its wait, content, empty and error children, and append
 * each page to EstateListAdapter. Infinite scroll, pull-to-refresh, the sort spinner and the
 * search-filter chips all call getEstateList with the same url, sort key, offset, page size and
 * searchParams. The controller is made in onCreate. The adapter is created and the observer
 * registered in onActivityCreated, before the first request; onResume relies on that adapter.
 * onDestroy unregisters the observer and destroys the controller.
 */
package sakh.com.estate.ads_list;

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
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import sakh.com.addform.FormStepActivity;
import sakh.com.addform_new.BaseAddFormActivity;
import sakh.com.analytics.Analytics;
import sakh.com.estate.addform.EstateAddFormActivity;
import sakh.com.estate.details.EstateDetailsActivity;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.main.SakhApp;
import sakh.com.main.SortFilter;
import sakh.com.main.SortFilters;
import sakh.com.recyclers.RecyclerAdapterWithAdvert;
import sakh.com.recyclers.ViewListType;
import sakh.com.search.SearchFilter;
import sakh.com.search.SearchFiltersAdapter;
import sakh.com.search.SearchFiltersInterface;
import sakh.com.search.SearchFormActivity;
import sakh.com.subscribes.SubscribesActivity;

public class EstateListFragment extends BaseFragment implements DataLoadListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Keys shared by the intent extras, the fragment arguments and the saved-state bundle, so
     * onCreate and onSaveInstanceState must use the same keys.
     */
    private static final String IS_SEARCH_RESULT = "is_search_result";
    private static final String LIST_ITEMS_VIEW_TYPE = "list_items_view_type";
    private static final String SEARCH_FILTERS = "search_filters";
    private static final String SORT_FILTER = "sort_filter";
    private static final String SORT_FILTER_INDEX = "sort_filter_index";

    // layout's views types in flipper
    private static final int PLEASE_WAIT_LAYOUT = 0;
    /**
     * Child indexes for mFlipper; they must match the order of the flipper's children in the
     * layout.
     */
    private static final int CONTENT_LAYOUT = 1;
    private static final int EMPTY_LAYOUT = 2;
    private static final int ERROR_LAYOUT = 3;

    /**
     * Column count for the grid layout; full-width rows in the span lookup return this value so
     * they fill both columns.
     */
    private static final int ITEMS_VIEW_GRID_SPAN_COUNT = 2;

    /**
     * Endpoint path passed to every list request. It comes from the arguments on first creation
     * and from saved state after recreation. onSucceeded clears it for subscription results.
     */
    private String mUrl;
    /**
     * Sort key sent with each request. It starts at the default key and onFilter replaces it with
     * the key of the chosen spinner entry.
     */
    private String mSortFilter = "sort/paid2";
    private EstateListController mEstateListController;

    private ViewFlipper mFlipper;
    private EstateListAdapter mEstateListAdapter;
    private LinearLayoutManager mLayoutManager;
    private Toolbar mToolbar;
    private RecyclerView mEstateList;
    private RecyclerView mFiltersList;
    private FloatingActionButton mAddAds;
    private SwipeRefreshLayout mSwipeToRefresh;
    private ImageView mViewList;
    private ImageView mViewGrid;
    private ImageView mViewStream;
    private TextView mViewListDescription;
    private Spinner mFilterSpinner;
    private Button mRetryRequestBtn;
    private TextView mErrorRequestText;
    /**
     * Spinner position that matches mSortFilter; the spinner listener reloads only when the
     * selection differs from it.
     */
    private int mSortFilterIndex;
    private boolean mIsMyAds;
    private boolean mIsFavorites;
    private boolean mIsSearchResult;
    private boolean mIsSubscribesResult;
    /**
     * Total shown in the header text. onSucceeded sets it from the controller total, and a
     * favorite removal decrements it by one.
     */
    private int lastLocalItemCount;
    /**
     * Request parameters grouped by filter key, rebuilt from the search filters each time they
     * change; it stays null for a plain list, which getEstateList then receives.
     */
    private HashMap<String, CopyOnWriteArrayList<String>> searchParams;
    /**
     * Position of the last chip deleted in the filter row; onSucceeded scrolls the rebuilt row
     * back to it.
     */
    private int mLastRemovedFilterPosition;

    private SharedPreferences mPreferences = null;

    /**
     * Builds a plain list fragment whose endpoint onCreate reads back from the "estate_list_url"
     * argument.
     */
    public static EstateListFragment newInstance(String url) {
        EstateListFragment fragment = new EstateListFragment();
        Bundle args = new Bundle();
        args.putString("estate_list_url", url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fragment for search results. Only the filters are stored, so the "estate_list_url"
     * lookup in onCreate returns null; onActivityCreated reads these filters when the host intent
     * flags a search result.
     */
    public static EstateListFragment newInstance(ArrayList<SearchFilter> filters) {
        EstateListFragment fragment = new EstateListFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(SEARCH_FILTERS, filters);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records a view event on every creation, including recreation after a configuration
        // change.
        Analytics.trackEventToYandex("Недвижимость", "{\"Список новых объявлений\": \"Просмотр\"}");
        // On a fresh start the mode flags come from the host activity's intent and the sort keeps
        // its defaults (index 0, mSortFilter's initial key). After recreation everything,
        // including the sort, comes from what onSaveInstanceState wrote.
        if (savedInstanceState == null) {
            Intent intent = getActivity().getIntent();
            mUrl = getArguments().getString("estate_list_url");
            mIsMyAds = intent.getBooleanExtra("is_my_ads", false);
            mIsFavorites = intent.getBooleanExtra("favorites_ads", false);
            mIsSearchResult = intent.getBooleanExtra(IS_SEARCH_RESULT, false);
            mIsSubscribesResult = intent.getBooleanExtra("is_subscribes_result", false);
        } else {
            mUrl = savedInstanceState.getString("estate_list_url");
            mIsMyAds = savedInstanceState.getBoolean("is_my_ads", false);
            mIsFavorites = savedInstanceState.getBoolean("favorites_ads", false);
            mIsSearchResult = savedInstanceState.getBoolean(IS_SEARCH_RESULT, false);
            mIsSubscribesResult = savedInstanceState.getBoolean("is_subscribes_result", false);
            mSortFilterIndex = savedInstanceState.getInt(SORT_FILTER_INDEX, 0);
            mSortFilter = savedInstanceState.getString(SORT_FILTER);
        }
        // Passes true only on a fresh creation and false on recreation, so the controller can tell
        // the two cases apart.
        mEstateListController = EstateListController.getInstance(mUrl, savedInstanceState == null);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only views and listeners are set up here. The adapter does not exist until
        // onActivityCreated, and the listeners below only use it once the user scrolls or taps.
        View view = inflater.inflate(R.layout.fragment_estate_new_list, container, false);
        mToolbar = view.findViewById(R.id.toolbar);
        mFlipper = view.findViewById(R.id.flipper);

        mSwipeToRefresh = view.findViewById(R.id.refresh);
        mSwipeToRefresh.setColorSchemeResources(R.color.orange, R.color.orange_dark);
        // A pull-down gesture calls onRefresh, which discards the loaded pages and reloads from
        // the top.
        mSwipeToRefresh.setOnRefreshListener(this);

        mViewListDescription = view.findViewById(R.id.listDescription);
        mViewList = view.findViewById(R.id.view_list);
        mViewList.setOnClickListener(mViewItemsClickListener);
        mViewGrid = view.findViewById(R.id.view_grid);
        mViewGrid.setOnClickListener(mViewItemsClickListener);
        mViewStream = view.findViewById(R.id.view_stream);
        mViewStream.setOnClickListener(mViewItemsClickListener);

        mFiltersList = view.findViewById(R.id.filters_list);
        // The search-filter chips sit in a horizontal row above the list; the row stays hidden
        // until setSearchFilters has a non-empty list.
        mFiltersList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        mFilterSpinner = view.findViewById(R.id.filterSpinner);
        mAddAds = view.findViewById(R.id.add_ad);
        // The add button opens the add form for result only when an account exists; otherwise it
        // starts account creation, and the analytics event is recorded in both cases.
        mAddAds.setOnClickListener(addView -> {
            if (SakhApp.isAccountExists()) {
                startActivityForResult(new Intent(getActivity(), EstateAddFormActivity.class)
                                .putExtra("title_activity", "Добавление объявления")
                                .putExtra("form_url", EstateAddFormActivity.ESTATE_ADD_FORM_URL),
                        BaseAddFormActivity.REQUEST_ADD_FORM);
            } else {
                ((BaseActivity) getActivity()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS");
            }
            Analytics.trackEventToYandex("Недвижимость", "{\"Список объявлений\": {\"Нажата кнопка\":\"Добавить объявление\"}}");
        });
        mEstateList = view.findViewById(R.id.estateList);
        mEstateList.setItemAnimator(new DefaultItemAnimator());
        mEstateList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast also holds in grid mode, because GridLayoutManager extends
                // LinearLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = layoutManager.getItemCount();
                // Load-more fires only when the very last adapter row is visible. With 31 rows,
                // lastItemIndex is 30.
                int lastItemIndex = --totalItemCount;
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // Paging waits while a request is running, and while an error footer is shown, so
                // one failed page does not trigger repeated requests on every scroll.
                if (!mEstateListController.isWorking() && lastVisibleItemPosition == lastItemIndex && !mEstateListAdapter.hasFooterError()) {
                    // The offset is the number of ad rows already in the adapter. For example,
                    // with 20 ads loaded and a total of 45, the next request starts at 20. When
                    // every ad is loaded, a subscribe footer is offered instead, except in the
                    // own-ads, favorites and subscription-result modes.
                    if (mEstateListAdapter.getItemTypeCount() < mEstateListController.getTotalCount()) {
                        mEstateListController.getEstateList(mUrl, mSortFilter, mEstateListAdapter.getItemTypeCount(), BaseActivity.ROWS_LOAD_COUNT, searchParams);
                    } else if (!mIsMyAds && !mIsFavorites && !mIsSubscribesResult) {
                        mEstateListAdapter.addFooterSubscribe();
                    }
                }
            }
        });

        mErrorRequestText = view.findViewById(R.id.error_text);
        mRetryRequestBtn = view.findViewById(R.id.retry_button);
        // Retry from the full-screen error does a complete refresh rather than resuming paging.
        mRetryRequestBtn.setOnClickListener(retryView -> onRefresh());

        // Without this, onCreateOptionsMenu and onOptionsItemSelected below would not be called
        // for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
        // The observer is registered before the first getEstateList call at the end of this
        // method, so the onStarted/onSucceeded/onFailed callbacks for that request reach this
        // fragment.
        mEstateListController.registerObserver(this);
        // The list style stored in preferences by setRecyclerViewLayoutManager is restored here;
        // the grid is the default when nothing is stored yet.
        mEstateListAdapter = new EstateListAdapter(getContext(), ViewListType.valueOf(mPreferences.getString(LIST_ITEMS_VIEW_TYPE, ViewListType.ITEMS_VIEW_GRID.name())));
        mEstateList.setAdapter(mEstateListAdapter);

        ArrayList<SortFilter> sortFilters = SortFilters.ESTATE_LIST_SORT_FILTERS;

        // In favorites and own-ads mode the first spinner entry is replaced by a default entry
        // with the same key as mSortFilter's initial value.
        if (getActivity().getIntent().getBooleanExtra("favorites_ads", false)
                || getActivity().getIntent().getBooleanExtra("is_my_ads", false)) {
            sortFilters.set(0, new SortFilter("По умолчанию", "sort/paid2"));
        }

        ArrayAdapter adapter = new ArrayAdapter<SortFilter>(getContext(), android.R.layout.simple_spinner_dropdown_item,
                sortFilters);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mFilterSpinner.setAdapter(adapter);
        mFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Selecting the current index does nothing. That includes the selection set just
                // below when restoring mSortFilterIndex, so restoring the spinner does not reload
                // the list a second time.
                if (i != mSortFilterIndex) {
                    onFilter((SortFilter) adapter.getItem(i), i);
                    Analytics.trackEventToYandex("Недвижимость", String.format("{\"Список объявлений\": {\"Сортировка\":\"%s\"}}",
                            ((SortFilter) adapter.getItem(i)).getTitle()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        mFilterSpinner.setSelection(mSortFilterIndex);

        // Favorites mode never offers adding an ad; onSucceeded applies the same rule again after
        // each load.
        mAddAds.setVisibility(mIsFavorites ? View.GONE : View.VISIBLE);

        // In search-result mode the filters from the arguments both fill the chip row and become
        // the request parameters for the first load below.
        if (mIsSearchResult) {
            setSearchFilters(getArguments().getParcelableArrayList(SEARCH_FILTERS));
            searchParams = getMapParamsFromSearchFilters(getArguments().getParcelableArrayList(SEARCH_FILTERS));
        }

        mEstateListController.getEstateList(mUrl, mSortFilter, mEstateListAdapter.getItemTypeCount(), BaseActivity.ROWS_LOAD_COUNT, searchParams);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch acts only on RESULT_OK; a cancelled form or details screen changes nothing
        // here.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // A non-empty filter set from the search form switches the screen into
                // search-result mode and shows the wait screen. Only the chips are rebuilt and
                // their adapter notified here; this branch does not call getEstateList itself.
                case SearchFormActivity.REQUEST_FOR_SEARCH_DIALOG:
                    ArrayList<SearchFilter> filters = data.getParcelableArrayListExtra("filters");
                    if (filters != null && filters.size() > 0) {
                        ((BaseActivity) getActivity()).getSupportActionBar().setTitle("Результаты поиска");
                        mIsSearchResult = true;
                        mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
                        setSearchFilters(filters);
                        SearchFiltersAdapter filtersAdapter = (SearchFiltersAdapter) mFiltersList.getAdapter();
                        if (filtersAdapter != null) {
                            filtersAdapter.notifyFiltersChanged();
                        }
                    }
                    break;
                // Result from the add form. It opens the details of the new ad.
                case BaseAddFormActivity.REQUEST_ADD_FORM:
                    Intent intent = new Intent(getContext(), EstateDetailsActivity.class);
                    // The add form returns the new ad's id under "sale_id", and the details screen
                    // receives it as "ads_id".
                    intent.putExtra("ads_id", data.getStringExtra("sale_id"));
                    startActivity(intent);
                    Analytics.trackEventToYandex("Недвижимость", "{\"Список объявлений\": \"Переход к объявлению\"}");
                    break;
                case FormStepActivity.REQUEST_ADS_ADD:
                    onRefresh();
                    break;
                case EstateDetailsActivity.REQUEST_EDIT:
                    // The details screen for an editable ad reports a removal through this extra;
                    // only a removal forces a full reload.
                    if (data != null) {
                        if (data.getBooleanExtra("is_remove_ads", false)) {
                            onRefresh();
                        }
                    }
                    break;
                case SearchFormActivity.REQUEST_FOR_SUBSCRIBE_DIALOG:
                    Toast.makeText(getContext(), "Подписка успешно добавлена!", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.estate_list_menu, menu);
        // Account-only actions are shown only when an account exists. The menu's add item is
        // always hidden because the floating button covers it.
        menu.findItem(R.id.my_ads).setVisible(SakhApp.isAccountExists());
        menu.findItem(R.id.subscribe).setVisible(SakhApp.isAccountExists());
        menu.findItem(R.id.subscribes_on_ads).setVisible(SakhApp.isAccountExists());
        menu.findItem(R.id.favorites).setVisible(SakhApp.isAccountExists());
        menu.findItem(R.id.add_ad).setVisible(false);
        // In own-ads mode the entries for own ads, search and subscribe are hidden, and favorites
        // mode hides its own entry, so neither screen reopens itself.
        if (mIsMyAds) {
            menu.findItem(R.id.my_ads).setVisible(false);
            menu.findItem(R.id.search).setVisible(false);
            menu.findItem(R.id.subscribe).setVisible(false);
        }
        if (mIsFavorites) {
            menu.findItem(R.id.favorites).setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.favorites:
                // Favorites and own ads open a new list activity; the extras set here are the ones
                // onCreate reads from the intent to choose that screen's mode.
                Intent intent = new Intent(getActivity(), EstateListActivity.class);
                intent.putExtra("favorites_ads", true);
                startActivity(intent);
                Analytics.trackEventToYandex("Недвижимость", "{\"Список объявлений\": {\"Нажата кнопка\":\"Избранные объявления\"}}");
                break;
            case R.id.my_ads:
                startActivity(new Intent(getActivity(), EstateListActivity.class)
                        .putExtra("estate_list_url", "/my")
                        .putExtra("is_my_ads", true));
                Analytics.trackEventToYandex("Недвижимость", "{\"Список объявлений\": {\"Нажата кнопка\":\"Мои объявления\"}}");
                break;
            case R.id.refresh:
                onRefresh();
                break;
            case R.id.search:
                // The current filters from the arguments prefill the search form, and the chosen
                // set comes back in onActivityResult under REQUEST_FOR_SEARCH_DIALOG.
                ArrayList<SearchFilter> searchFilters = getArguments().getParcelableArrayList(SEARCH_FILTERS);
                startActivityForResult(new Intent(getActivity(), SearchFormActivity.class)
                                .putExtra("search_form_url", SearchFormActivity.ESTATE_SEARCH_FORM_URL)
                                .putExtra("filters", searchFilters),
                        SearchFormActivity.REQUEST_FOR_SEARCH_DIALOG);
                Analytics.trackEventToYandex("Недвижимость", "{\"Список объявлений\": {\"Нажата кнопка\":\"Поиск\"}}");
                break;
            case R.id.subscribe:
                startSubscribeDialog();
                break;
            case R.id.subscribes_on_ads:
                Intent subscribesIntent = new Intent(getActivity(), SubscribesActivity.class);
                subscribesIntent.putExtra("subscribes_section", "dom");
                subscribesIntent.putExtra("title_activity", "Подписки: Недвижимость");
                startActivity(subscribesIntent);
                Analytics.trackEventToYandex("Недвижимость", "{\"Список объявлений\": {\"Нажата кнопка\":\"Подписки на объявления\"}}");
                break;
            default:
        }
        // The parent's result is returned for every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onActivityCreated, so mEstateListAdapter already exists. It reapplies the
        // stored list style each time the fragment resumes, which also records the view-type
        // analytics event again.
        setRecyclerViewLayoutManager(mEstateList, ViewListType.valueOf(mPreferences.getString(LIST_ITEMS_VIEW_TYPE, ViewListType.ITEMS_VIEW_GRID.name())));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the observer before destroying the controller, so no callback from the
        // closing controller reaches this fragment.
        mEstateListController.unregisterObserver(this);
        mEstateListController.destroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("estate_list_url", mUrl);
        outState.putInt(SORT_FILTER_INDEX, mSortFilterIndex);
        outState.putString(SORT_FILTER, mSortFilter);
        outState.putBoolean("is_my_ads", mIsMyAds);
        outState.putBoolean("favorites_ads", mIsFavorites);
        outState.putBoolean(IS_SEARCH_RESULT, mIsSearchResult);
        outState.putBoolean("is_subscribes_result", mIsSubscribesResult);
    }

    /**
     * Swaps the layout manager for the chosen style while keeping the user's place. The first
     * fully visible row is read from the old manager before the new one replaces it, then scrolled
     * to afterwards.
     */
    public void setRecyclerViewLayoutManager(RecyclerView recyclerView, ViewListType viewListType) {
        int scrollPosition = 0;
        if (recyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }
        // The adapter is told the style first and set again on the RecyclerView below, so rows are
        // rebound with the views for the new style.
        mEstateListAdapter.setViewListType(viewListType);
        switch (viewListType) {
            case ITEMS_VIEW_LIST:
            case ITEMS_VIEW_STREAM:
                mLayoutManager = new LinearLayoutManager(getActivity());
                break;
            case ITEMS_VIEW_GRID:
                mLayoutManager = new GridLayoutManager(getActivity(), ITEMS_VIEW_GRID_SPAN_COUNT);
                ((GridLayoutManager) mLayoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // service rows (view types 1..6) take the full row width
                        switch (mEstateListAdapter.getItemViewType(position)) {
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
        recyclerView.setAdapter(mEstateListAdapter);
        recyclerView.scrollToPosition(scrollPosition);
        setSelectedViewType(viewListType);
        // commit() writes synchronously, so the choice is stored before onActivityCreated or
        // onResume next read it.
        mPreferences.edit().putString(LIST_ITEMS_VIEW_TYPE, viewListType.name()).commit();
    }

    /**
     * Exactly one of the three toggle icons shows its selected drawable, matching the style just
     * applied.
     */
    private void setSelectedViewType(ViewListType viewListType) {
        switch (viewListType) {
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
        Analytics.trackEventToYandex("Недвижимость", String.format("{\"Список новых объявлений\": {\"Вид списка\":\"%s\"}}", viewListType.name()));
    }

    /**
     * One listener serves all three toggle icons and dispatches on the view id to the matching
     * list style.
     */
    private final View.OnClickListener mViewItemsClickListener = view -> {
        switch (view.getId()) {
            case R.id.view_list:
                setRecyclerViewLayoutManager(mEstateList, ViewListType.ITEMS_VIEW_LIST);
                break;
            case R.id.view_grid:
                setRecyclerViewLayoutManager(mEstateList, ViewListType.ITEMS_VIEW_GRID);
                break;
            case R.id.view_stream:
                setRecyclerViewLayoutManager(mEstateList, ViewListType.ITEMS_VIEW_STREAM);
                break;
        }
    };

    /**
     * Stores both the spinner index and the sort key, so the pair survives recreation through
     * onSaveInstanceState. It then shows the wait screen and reloads from the first page.
     */
    public void onFilter(SortFilter sortFilter, int position) {
        mSortFilterIndex = position;
        mSortFilter = sortFilter.getKey();
        mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        onRefresh();
    }

    /**
     * A null or empty list is ignored, so the chip row keeps its previous state. Otherwise the
     * filters are written back into the arguments, which the search menu, the subscribe dialog and
     * the callbacks below read as the current set.
     */
    private void setSearchFilters(ArrayList<SearchFilter> filters) {
        if (filters != null && filters.size() > 0) {
            getArguments().putParcelableArrayList(SEARCH_FILTERS, filters);
            mFiltersList.setVisibility(View.VISIBLE);
            mFiltersList.setAdapter(new SearchFiltersAdapter(getContext(), filters, new SearchFiltersInterface() {
                @Override
                public void onFiltersChanged(ArrayList<SearchFilter> filters) {
                    // After the chips change, the list is emptied and the parameters are rebuilt
                    // from the arguments rather than from the callback's parameter. The
                    // controller's result is then cleared before the request, so the next
                    // onSucceeded sees an empty adapter and loads the full new result.
                    mEstateListAdapter.clear();
                    mEstateListAdapter.notifyDataSetChanged();
                    // The scroll to the top is posted 200 ms later instead of being called right
                    // away.
                    new Handler().postDelayed(() -> {
                        mEstateList.scrollToPosition(0);
                    }, 200);
                    searchParams = getMapParamsFromSearchFilters(getArguments().getParcelableArrayList(SEARCH_FILTERS));
                    mEstateListController.clearResult();
                    mEstateListController.getEstateList(mUrl, mSortFilter, mEstateListAdapter.getItemTypeCount(), BaseActivity.ROWS_LOAD_COUNT, searchParams);
                }

                @Override
                public void onFilterClick(SearchFilter filter) {
                    // Tapping a chip reopens the search form with the whole current set and the
                    // tapped filter marked as focused; the result returns through
                    // onActivityResult.
                    startActivityForResult(new Intent(getActivity(), SearchFormActivity.class)
                                    .putExtra("search_form_url", SearchFormActivity.ESTATE_SEARCH_FORM_URL)
                                    .putExtra("filters", getArguments().getParcelableArrayList(SEARCH_FILTERS))
                                    .putExtra("focused_filter", filter),
                            SearchFormActivity.REQUEST_FOR_SEARCH_DIALOG);
                }

                @Override
                public void onFilterDelete(SearchFilter filter, int position) {
                    mLastRemovedFilterPosition = position;
                }
            }));
        }
    }

    /**
     * Groups filters by key so that repeated keys become multi-value parameters. For example,
     * [(rooms,1),(rooms,2),(district,A)] becomes {rooms:[1,2], district:[A]}. Values keep their
     * list order, a repeated value is added again, and a null list yields an empty map.
     */
    public HashMap<String, CopyOnWriteArrayList<String>> getMapParamsFromSearchFilters(ArrayList<SearchFilter> filters) {
        HashMap<String, CopyOnWriteArrayList<String>> map = new HashMap<>();
        if (filters != null) {
            for (SearchFilter filter : filters) {
                if (map.containsKey(filter.getFilter())) {
                    map.get(filter.getFilter()).add(filter.getValue());
                } else {
                    CopyOnWriteArrayList<String> list = new CopyOnWriteArrayList<>(Arrays.asList(filter.getValue()));
                    map.put(filter.getFilter(), list);
                }
            }
        }
        return map;
    }

    /**
     * Uses the same search form as the search action, with the current filters and the subscribe
     * flag. A successful result only shows a confirmation toast in onActivityResult.
     */
    private void startSubscribeDialog() {
        ArrayList<SearchFilter> searchFilters = getArguments().getParcelableArrayList(SEARCH_FILTERS);
        startActivityForResult(new Intent(getActivity(), SearchFormActivity.class)
                        .putExtra("search_form_url", SearchFormActivity.ESTATE_SEARCH_FORM_URL)
                        .putExtra("filters", searchFilters)
                        .putExtra("is_add_subscribe", true),
                SearchFormActivity.REQUEST_FOR_SUBSCRIBE_DIALOG);
        Analytics.trackEventToYandex("Недвижимость", "{\"Список объявлений\": {\"Нажата кнопка\":\"Подписаться\"}}");
    }

    // override methods

    @Override
    public void onRefresh() {
        // The controller result and the adapter are both cleared before the request, so the offset
        // passed below comes from the emptied adapter and onSucceeded takes its first-page branch.
        mEstateListController.clearResult();
        mEstateListAdapter.clear();
        mEstateListAdapter.notifyDataSetChanged();
        mEstateList.scrollToPosition(0);
        mEstateListController.getEstateList(mUrl, mSortFilter, mEstateListAdapter.getItemTypeCount(), BaseActivity.ROWS_LOAD_COUNT, searchParams);
    }

    @Override
    public void onStarted(BaseController controller) {
        // Controller callbacks can arrive after the fragment is detached, and the views must not
        // be touched then; the same guard opens onSucceeded and onFailed.
        if (!isAdded())
            return;

        // When rows are already shown this is a next-page load, so only a footer spinner is added;
        // otherwise the full wait screen is shown.
        if (mEstateListAdapter != null && mEstateListAdapter.getItemCount() > 0) {
            mEstateListAdapter.addFooterLoad();
        } else {
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if (!isAdded())
            return;

        mAddAds.setVisibility(mIsFavorites ? View.GONE : View.VISIBLE);
        // When the adapter is empty, after a refresh or a restore, the controller's whole result
        // is added. Otherwise only the latest page is appended and the loading footer is removed,
        // so rows already shown are not added twice.
        if (mEstateListController.getResult().size() > 0) {
            mFlipper.setDisplayedChild(CONTENT_LAYOUT);
            if (mEstateListAdapter.getItemCount() == 0) {
                mEstateListAdapter.addItems(mEstateListController.getResult());
            } else {
                mEstateListAdapter.addItems(mEstateListController.getLastResponse().getContent().getList());
                mEstateListAdapter.removeFooterLoad();
            }
            // A response that carries filters rebuilds the chip row, and the row is scrolled back
            // to where the last chip was deleted.
            if (mEstateListController.getLastResponse().getContent().getFilters() != null) {
                setSearchFilters(mEstateListController.getLastResponse().getContent().getFilters());
                mFiltersList.smoothScrollToPosition(mLastRemovedFilterPosition);
            }

            mEstateListAdapter.notifyDataSetChanged();
            // The total is replaced unless the new total is 0 and a count is already known. For
            // example, with 12 kept and a new total of 0, it stays 12; with 0 kept and a new total
            // of 0, it becomes 0.
            lastLocalItemCount = lastLocalItemCount == 0 || mEstateListController.getTotalCount() != 0
                    ? mEstateListController.getTotalCount() : lastLocalItemCount;
            mViewListDescription.setText(String.format("Всего %s %s", lastLocalItemCount, getEndingString(lastLocalItemCount)));
        } else {
            // An empty response shows the empty screen only when nothing is listed yet; an empty
            // later page leaves the rows on screen.
            if (mEstateListAdapter.getItemTypeCount() == 0) {
                mFlipper.setDisplayedChild(EMPTY_LAYOUT);
            }
        }
        if (mSwipeToRefresh.isRefreshing()) {
            mSwipeToRefresh.setRefreshing(false);
        }
        // In subscription-result mode the url is cleared after each successful load, so later
        // requests from this fragment use an empty endpoint.
        if (mIsSubscribesResult) {
            mUrl = "";
        }
    }

    /**
     * Picks one of three noun forms for the header count. If the last two digits are 11 to 19 it
     * uses the third form; otherwise it uses the first form for a last digit of 1 and the second
     * for 2 to 4. So 111 and 12 give the third form, 21 the first, 23 the second, and 0 or 25 the
     * third.
     */
    private String getEndingString(int count) {
        int valueModulo = count % 100;
        if (valueModulo >= 11 && valueModulo <= 19) {
            return "объявлений";
        } else {
            valueModulo = count % 10;
            switch (valueModulo) {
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
    }

    @Override
    public void onFailed(BaseController controller) {
        if (!isAdded())
            return;

        if (mSwipeToRefresh.isRefreshing()) {
            mSwipeToRefresh.setRefreshing(false);
        }
        // With nothing listed, the server message fills the error screen and the add button is
        // hidden. With rows already shown, an error footer is added instead; it also blocks scroll
        // paging until onTryAgainClick removes it.
        if (mEstateListAdapter.getItemCount() == 0) {
            mErrorRequestText.setText(controller.getErrorMessage());
            mAddAds.setVisibility(View.GONE);
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
        } else {
            mEstateListAdapter.addFooterError();
        }
    }

    /**
     * Inner, not static, so its callbacks can reach the fragment's controller, request state and
     * dialogs. The own-ads flag is passed once, when the adapter is built in onActivityCreated.
     */
    public class EstateListAdapter extends EstateAdsListAdapter {

        public EstateListAdapter(Context context, ViewListType viewListType) {
            super(context, viewListType, mIsMyAds);
        }

        @Override
        public void onSubscribeClick() {
            startSubscribeDialog();
        }

        @Override
        public void onTryAgainClick() {
            // The error footer is removed before the request; otherwise the scroll listener's
            // hasFooterError check would keep blocking paging after this retry.
            removeFooterError();
            mEstateListController.getEstateList(mUrl, mSortFilter, mEstateListAdapter.getItemTypeCount(), BaseActivity.ROWS_LOAD_COUNT, searchParams);
        }

        @Override
        public void onItemClick(EstateListItem item) {
            Intent intent = new Intent(mContext, EstateDetailsActivity.class);
            intent.putExtra("ads_id", item.getId());
            // Editable ads open for result, so a removal made on the details screen comes back
            // through onActivityResult and refreshes the list.
            if (item.isEditable()) {
                startActivityForResult(intent, EstateDetailsActivity.REQUEST_EDIT);
            } else {
                startActivity(intent);
            }
            Analytics.trackEventToYandex("Недвижимость", "{\"Список объявлений\": \"Переход к объявлению\"}");
        }

        @Override
        public void onFavoriteClick(EstateListItem item, View view) {
            Analytics.trackEventToYandex("Недвижимость", "{\"Элемент списка\": {\"Нажата кнопка\":\"Добавить в избранное\"}}");
            ImageView favorite = (ImageView) view;
            // Each tap registers a fresh listener on the favorites controller. The listener
            // removes itself on success or failure, and the icon stays disabled while the request
            // runs, which prevents double taps.
            if (SakhApp.isAccountExists()) {
                EstateFavoritesController controller = EstateFavoritesController.getInstance();
                DataLoadListener listener = new DataLoadListener() {
                    @Override
                    public void onStarted(BaseController controller) {
                        favorite.setEnabled(false);
                    }

                    @Override
                    public void onSucceeded(BaseController controller) {
                        controller.unregisterObserver(this);
                        favorite.setEnabled(true);
                        // The flag is toggled only after the server confirms, so the toast below
                        // reports the new state: true means the ad was just added.
                        item.setIsFavorite(!item.isFavorite());
                        if (mIsFavorites) {
                            EstateListAdapter.this.removeItem(item);
                            // In favorites mode the row is removed and the count drops by one.
                            // When it reaches 0, for example from 1, onRefresh reloads so the
                            // empty screen can appear.
                            if (--lastLocalItemCount > 0) {
                                mViewListDescription.setText(String.format("Всего %s %s", lastLocalItemCount, getEndingString(lastLocalItemCount)));
                            } else {
                                onRefresh();
                            }
                        } else {
                            favorite.setImageResource(item.isFavorite() ? R.drawable.favorite_enable : R.drawable.favorite_disable);
                        }
                        Toast.makeText(EstateListAdapter.this.getContext(), item.isFavorite()
                                ? "Добавлено в избранное" : "Удалено из избранного", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailed(BaseController controller) {
                        favorite.setEnabled(true);
                        controller.unregisterObserver(this);
                        Toast.makeText(EstateListAdapter.this.getContext(), controller.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                };
                controller.registerObserver(listener);
                // Only removal from the favorites screen asks for confirmation. Choosing "no" or
                // cancelling the dialog unregisters the listener, since no request will come to
                // remove it.
                if (item.isFavorite()) {
                    if (mIsFavorites) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Внимание")
                                .setMessage("Вы действительно хотите удалить из избранного?")
                                .setPositiveButton("Да", (dialog, which) -> {
                                    controller.removeFromFavorites(item.getId());
                                })
                                .setNegativeButton("Нет", (dialog, which) -> controller.unregisterObserver(listener))
                                .setOnCancelListener(dialog -> controller.unregisterObserver(listener))
                                .show();
                    } else {
                        controller.removeFromFavorites(item.getId());
                    }
                } else {
                    // Adding, or removing outside favorites mode, starts the request right away;
                    // the listener registered above handles the outcome.
                    controller.addToFavorites(item.getId());
                }
            } else {
                ((BaseActivity) getContext()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS");
            }
        }
    }
}
