/*
 * Shows a paged list of market ads fetched from one URL, letting the user switch between grid,
 * list and stream layouts and pick a sort order. A MarketListController obtained for that URL does
 * the loading and reports back through onStarted, onSucceeded and onFailed, which switch the
 * ViewFlipper between wait, content, empty and error screens or add footers to the adapter. Views
 * are bound in onCreateView, the adapter and first request are set up in onActivityCreated, and
 * onResume applies the last chosen layout, which is kept in shared preferences. The URL, sort
 * position and sort key survive recreation through the saved-state bundle.
 */
package sakh.com.market;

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

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivario.app.R;

import sakh.com.analytics.Analytics;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.main.SortFilter;
import sakh.com.main.SortFilters;
import sakh.com.recyclers.RecyclerAdapterWithAdvert;
import sakh.com.recyclers.ViewListType;
import sakh.com.search.SearchFormActivity;

public class MarketMainPageFragment extends BaseFragment implements DataLoadListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bundle keys; ARGS_MARKET_URL serves both the creation arguments and the saved state, while
     * LIST_ITEMS_VIEW_TYPE is a shared-preferences key holding a ViewListType name.
     */
    private static final String ARGS_MARKET_URL = "args_market_url";
    private static final String LIST_ITEMS_VIEW_TYPE = "list_items_view_type";
    private static final String IS_SEARCH_RESULT = "is_search_result";

    /**
     * Passes the page URL through fragment arguments so it is there again when the system
     * recreates the fragment; onCreate reads it from the arguments only on a fresh start.
     */
    public static MarketMainPageFragment newInstance(String pageUrl) {
        MarketMainPageFragment fragment = new MarketMainPageFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_MARKET_URL, pageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Columns in grid mode; also the span returned for full-width rows, so such a row fills a
     * whole grid line.
     */
    private static final int ITEMS_VIEW_GRID_SPAN_COUNT = 2;

    private static final String SORT_FILTER = "sort_filter";
    private static final String SORT_FILTER_INDEX = "sort_filter_index";
    /**
     * Spinner position of the current sort; the selection listener compares against it to tell a
     * real change from the same entry being selected again.
     */
    private int mSortFilterIndex;
    /**
     * Sort key sent with every list request; it stays empty until a filter is chosen or restored.
     */
    private String mSortFilter = "";
    private boolean mIsSearchResult;

    private String mUrl;
    /**
     * Controller that performs the requests and keeps the accumulated result; this fragment
     * registers as its observer and reads the results from it in the callbacks.
     */
    private MarketListController mMarketListModel;
    private SharedPreferences mPreferences = null;

    private RecyclerView mMarketList = null;
    private MarketListAdapter mMarketListAdapter;
    private SwipeRefreshLayout mSwipeToRefresh = null;
    private LinearLayoutManager mLayoutManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.trackEventToYandex("Объявления",
                "{\"Список новых объявлений\": \"Просмотр\"}");

        mPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // On a fresh start the URL comes from the arguments; after recreation all state comes from
        // the bundle written by onSaveInstanceState.
        if (savedInstanceState == null) {
            mUrl = getArguments().getString(ARGS_MARKET_URL);
        } else {
            mUrl = savedInstanceState.getString(ARGS_MARKET_URL);
            mIsSearchResult = savedInstanceState.getBoolean(IS_SEARCH_RESULT);
            mSortFilterIndex = savedInstanceState.getInt(SORT_FILTER_INDEX);
            mSortFilter = savedInstanceState.getString(SORT_FILTER, "");
        }
        // The flag passed is true only on a fresh start and false when restoring.
        mMarketListModel = MarketListController.getInstance(mUrl, savedInstanceState == null);
    }


    private ViewFlipper mFlipper;

    /**
     * Called from the spinner listener: stores the new sort, shows the wait screen and reloads
     * from scratch through onRefresh, so items sorted the old way are dropped first.
     */
    public void onFilter(SortFilter filter, int position) {
        mSortFilterIndex = position;
        mSortFilter = filter.getKey();
        mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        onRefresh();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering before any request is issued lets the callbacks of the first load reach this
        // fragment; this method relies on onCreateView having already set mMarketList and the
        // spinner.
        mMarketListModel.registerObserver(this);
        // The adapter starts in the view type kept in preferences, or grid when none was stored.
        mMarketListAdapter = new MarketListAdapter(getContext(), ViewListType.valueOf(mPreferences.getString(LIST_ITEMS_VIEW_TYPE, ViewListType.ITEMS_VIEW_GRID.name())));
        mMarketList.setAdapter(mMarketListAdapter);

        ArrayAdapter<SortFilter> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, SortFilters.MARKET_LIST_SORT_FILTERS);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mFilterSpinner.setAdapter(adapter);
        mFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A Spinner also fires onItemSelected on its first layout; this check keeps that
                // call, and the setSelection below, from reloading when the position already
                // matches the stored sort.
                if (position != mSortFilterIndex) {
                    onFilter(adapter.getItem(position), position);
                    Analytics.trackEventToYandex("Объявления",
                            String.format("{\"Список новых объявлений\": {\"Сортировка\":\"%s\"}}",
                                    adapter.getItem(position).getTitle()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Restores the spinner to the saved sort position, which is 0 on a fresh start.
        mFilterSpinner.setSelection(mSortFilterIndex);

        // After recreation, when the controller still holds a non-empty result, that data is
        // replayed through onSucceeded instead of being fetched again; otherwise the first page is
        // requested at the adapter's current item count.
        if (savedInstanceState != null && !mMarketListModel.getResult().isEmpty()) {
            onSucceeded(mMarketListModel);
        } else {
            mMarketListModel.getMarketList(mMarketListAdapter.getItemTypeCount(),
                    31,
                    mUrl, mSortFilter);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs after onActivityCreated, so the adapter exists; applying the stored view type here
        // also refreshes the toggle icons and writes the type back to preferences.
        setRecyclerViewLayoutManager(mMarketList, ViewListType.valueOf(mPreferences.getString(LIST_ITEMS_VIEW_TYPE, ViewListType.ITEMS_VIEW_GRID.name())));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters before destroying the controller so no later callback reaches this fragment.
        mMarketListModel.unregisterObserver(this);
        mMarketListModel.destroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the four values that onCreate reads back when savedInstanceState is not null.
        outState.putString(ARGS_MARKET_URL, mUrl);
        outState.putBoolean(IS_SEARCH_RESULT, mIsSearchResult);
        outState.putInt(SORT_FILTER_INDEX, mSortFilterIndex);
        outState.putString(SORT_FILTER, mSortFilter);
    }

    public void setRecyclerViewLayoutManager(RecyclerView recyclerView, ViewListType type) {
        // The scroll position stays 0 when the RecyclerView has no layout manager yet.
        int scrollPosition = 0;

        if (recyclerView.getLayoutManager() != null) {
            // The cast holds in grid mode too, as GridLayoutManager extends LinearLayoutManager;
            // the position is read before the swap so the user's place can be restored after it.
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        mMarketListAdapter.setViewListType(type);

        // Stream and list share a linear layout and differ only in the view type given to the
        // adapter above; any other type leaves mLayoutManager as it was.
        switch (type) {
            case ITEMS_VIEW_STREAM:
            case ITEMS_VIEW_LIST:
                mLayoutManager = new LinearLayoutManager(getActivity());
                break;
            case ITEMS_VIEW_GRID:
                mLayoutManager = new GridLayoutManager(getActivity(), ITEMS_VIEW_GRID_SPAN_COUNT);
                ((GridLayoutManager) mLayoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(final int position) {
                        // Service rows (view types 1-6) take the full row width
                        switch (mMarketListAdapter.getItemViewType(position)) {
                            case RecyclerAdapterWithAdvert.ITEM_ADVERT_NATIVE:
                            case RecyclerAdapterWithAdvert.ITEM_ADVERT_GOOGLE:
                            case RecyclerAdapterWithAdvert.FOOTER_LOAD:
                            case RecyclerAdapterWithAdvert.FOOTER_ERROR:
                            case RecyclerAdapterWithAdvert.FOOTER_SUBSCRIBE:
                            case RecyclerAdapterWithAdvert.HEADER:
                                return ITEMS_VIEW_GRID_SPAN_COUNT;
                        }
                        // Ordinary items take one column, so a header at position 0 returns 2 and
                        // fills the first row, while plain items at positions 1 and 2 return 1
                        // each and share the next row.
                        return 1;
                    }
                });
                break;
            default:
                break;
        }

        // Re-attaches the adapter to the new layout manager and returns to the position captured
        // before the swap.
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mMarketListAdapter);
        recyclerView.scrollToPosition(scrollPosition);

        setSelectedViewType(type);

        // commit writes synchronously, so the new type is stored before the method returns and is
        // what onActivityCreated and onResume read next.
        mPreferences.edit()
                .putString(LIST_ITEMS_VIEW_TYPE, type.name())
                .commit();
    }

    private ImageView mViewGrid;
    private ImageView mViewList;
    private ImageView mViewStream;
    private TextView mViewListDescription;
    private Spinner mFilterSpinner;
    private TextView mErrorRequestText;
    private Button mRetryRequestButton;

    /**
     * Gives only the chosen toggle its selected icon and resets the other two; the analytics event
     * after the switch is logged on every call, each onResume included.
     */
    private void setSelectedViewType(ViewListType type) {

        switch (type) {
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
            default:
                break;
        }

        Analytics.trackEventToYandex("Объявления",
                String.format("{\"Список новых объявлений\": {\"Вид списка\":\"%s\"}}",
                        type.name()));
    }

    /**
     * Shared by the three toggle icons; maps the clicked view's id to a ViewListType and applies
     * it.
     */
    private final View.OnClickListener mViewItemsClickListener = view -> {
        switch (view.getId()) {
            case R.id.view_grid:

                setRecyclerViewLayoutManager(mMarketList, ViewListType.ITEMS_VIEW_GRID);

                break;
            case R.id.view_list:

                setRecyclerViewLayoutManager(mMarketList, ViewListType.ITEMS_VIEW_LIST);

                break;
            case R.id.view_stream:

                setRecyclerViewLayoutManager(mMarketList, ViewListType.ITEMS_VIEW_STREAM);

                break;
            default:
                break;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only finds and wires views; the adapter, spinner contents and first request follow in
        // onActivityCreated.
        final View v = inflater.inflate(R.layout.fragment_market_new_list, container, false);
        mFlipper = v.findViewById(R.id.flipper);

        mSwipeToRefresh = (SwipeRefreshLayout) v.findViewById(R.id.refresh);
        mSwipeToRefresh.setColorSchemeResources(R.color.orange, R.color.orange_dark);
        // Pull-to-refresh calls onRefresh on this fragment.
        mSwipeToRefresh.setOnRefreshListener(this);

        mViewListDescription = v.findViewById(R.id.listDescription);

        mViewList = v.findViewById(R.id.view_list);
        mViewList.setOnClickListener(mViewItemsClickListener);
        mViewGrid = v.findViewById(R.id.view_grid);
        mViewGrid.setOnClickListener(mViewItemsClickListener);
        mViewStream = v.findViewById(R.id.view_stream);
        mViewStream.setOnClickListener(mViewItemsClickListener);

        mFilterSpinner = v.findViewById(R.id.filterSpinner);
        mMarketList = (RecyclerView) v.findViewById(R.id.seller_items_list);
        mMarketList.setItemAnimator(new DefaultItemAnimator());
        mMarketList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The cast holds in both linear and grid modes, since GridLayoutManager is a
                // LinearLayoutManager.
                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                final int lastItemPosition = layoutManager.getItemCount() - 1;

                // Load the next page once the last item is visible
                if (!mMarketListModel.isWorking() &&
                        layoutManager.findLastVisibleItemPosition() == lastItemPosition &&
                        !mMarketListAdapter.hasFooterError() &&
                        mMarketListAdapter.getItemTypeCount() < mMarketListModel.getTotalCount()) {
                    // Besides the last item being visible, a page is requested only while the
                    // controller is idle, no error footer is shown and fewer items are loaded than
                    // the total. With a total of 100 and 62 items loaded, reaching the end asks
                    // for offset 62; at 100 nothing more is requested. The error-footer check
                    // stops repeated requests after a failure until the footer's retry removes it.
                    mMarketListModel.getMarketList(mMarketListAdapter.getItemTypeCount(), 31, mUrl, mSortFilter);

                }
            }
        });


        mErrorRequestText = v.findViewById(R.id.error_text);
        mRetryRequestButton = v.findViewById(R.id.retry_button);
        // The retry button on the error screen starts a full reload through onRefresh.
        mRetryRequestButton.setOnClickListener(view -> onRefresh());

        setHasOptionsMenu(true);

        return v;
    }

    /**
     * Opens the search form in subscription mode under the request code
     * REQUEST_FOR_SUBSCRIBE_DIALOG; reached from the adapter's subscribe click.
     */
    private void startSubscribeDialog() {
        startActivityForResult(new Intent(getActivity(), SearchFormActivity.class)
                        .putExtra("search_form_url", SearchFormActivity.MARKET_SEARCH_FORM_URL)
                        .putExtra("is_add_subscribe", true)
                , SearchFormActivity.REQUEST_FOR_SUBSCRIBE_DIALOG);
        Analytics.trackEventToYandex("Объявления",
                "{\"Список объявлений\": {\"Нажата кнопка\":\"Подписаться\"}}");
    }

    @Override
    public void onRefresh() {
        // The controller's result is cleared along with the adapter so the next onSucceeded sees
        // an empty adapter and fills it from the fresh result only; the request offset is read
        // after clearing.
        mMarketListModel.clearResult();
        mMarketListAdapter.clear();
        mMarketListAdapter.notifyDataSetChanged();
        mMarketList.scrollToPosition(0);
        mMarketListModel.getMarketList(mMarketListAdapter.getItemTypeCount(), 31, mUrl, mSortFilter);
    }

    /**
     * Inner, non-static class, so its click handlers can use the fragment's controller, URL, sort
     * key and subscribe dialog.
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
            // The error footer must go first, otherwise the scroll listener's hasFooterError check
            // would keep blocking later page loads.
            removeFooterError();
            mMarketListModel.getMarketList(mMarketListAdapter.getItemTypeCount(), 31, mUrl, mSortFilter);
        }

        @Override
        public void onItemClick(MarketListItem item) {
            final Intent intent = new Intent(getActivity(), MarketDetailsActivity.class);
            intent.putExtra("ads_id", item.getId());

            // Adult items open only after the user confirms in the dialog, and Cancel just
            // dismisses it; the analytics event below is logged either way, also when only the
            // dialog is shown.
            if (item.isAdult()) {
                new AlertDialog.Builder(getContext())
                        .setTitle("Подтвердите возраст")
                        .setMessage("Для просмотра объявления вам должно быть 18 лет и более.")
                        .setPositiveButton("Мне есть 18 лет", (dialog, which) -> startActivity(intent))
                        .setNegativeButton("Отмена", null)
                        .create().show();
            } else {
                startActivity(intent);
            }
            Analytics.trackEventToYandex("Объявления",
                    "{\"Список новых объявлений\": \"Переход к объявлению\"}");
        }
    }


    // Russian plural form of "ad" for the given count
    private String getEndingString(int count) {
        // Only the last two digits matter: 11 to 19 take the form for many, otherwise the last
        // digit decides. So 21 gives the singular, 103 the form for 2 to 4, and 112 or 25 the form
        // for many; a negative count leaves a negative remainder and falls to the default.
        count %= 100;
        if (count >= 11 && count <= 19) {
            return "объявлений";
        }
        switch (count % 10) {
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
        // Each callback checks isAdded, as the controller may report after the fragment is
        // detached; when items are already shown, a loading footer is appended instead of hiding
        // the list.
        if (isAdded()) {
            if (mMarketListAdapter != null && mMarketListAdapter.getItemCount() > 0) {
                mMarketListAdapter.addFooterLoad();
            } else {
                mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
            }
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if (isAdded()) {
            final int itemsCount = mMarketListModel.getResult().size();
            if (itemsCount > 0) {
                if (mSwipeToRefresh.isRefreshing()) {
                    mSwipeToRefresh.setRefreshing(false);
                }
                if (mFlipper.getDisplayedChild() != CONTENT_LAYOUT) {
                    mFlipper.setDisplayedChild(CONTENT_LAYOUT);
                }
                // An empty adapter, as after onRefresh or on restore, takes the controller's whole
                // accumulated result; otherwise only the latest response's list is appended, so
                // earlier pages are not added twice, and the loading footer from onStarted is
                // removed.
                if (mMarketListAdapter.getItemCount() == 0) {
                    mMarketListAdapter.addItems(mMarketListModel.getResult());
                } else {
                    mMarketListAdapter.addItems(mMarketListModel.getLastResponse().getContent().getList());
                    if (mMarketListAdapter.hasFooterLoad()) {
                        mMarketListAdapter.removeFooterLoad();
                    }
                }
                mMarketListAdapter.notifyDataSetChanged();

                // Shows the total with the matching plural word, so a total of 21 yields the
                // singular form.
                mViewListDescription.setText(String.format("Всего %s %s", mMarketListModel.getTotalCount(), getEndingString(mMarketListModel.getTotalCount())));
            } else {
                if (mSwipeToRefresh.isRefreshing()) {
                    mSwipeToRefresh.setRefreshing(false);
                }
                // The empty screen appears only when nothing has been loaded; an empty later page
                // leaves the existing list in place.
                if (mMarketListAdapter.getItemTypeCount() == 0) {
                    mFlipper.setDisplayedChild(EMPTY_LAYOUT);
                }
            }
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if (isAdded()) {
            if (mSwipeToRefresh.isRefreshing()) {
                mSwipeToRefresh.setRefreshing(false);
            }
            // With nothing loaded the whole screen switches to the error view with the
            // controller's message; otherwise an error footer is appended, which also halts
            // scroll-triggered loading until retried.
            if (mMarketListAdapter.getItemCount() == 0) {
                mErrorRequestText.setText(controller.getErrorMessage());
                mFlipper.setDisplayedChild(ERROR_LAYOUT);
            } else {
                mMarketListAdapter.addFooterError();
            }
        }
    }

    /**
     * Indices of mFlipper's children.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int EMPTY_LAYOUT = 2;
    private static final int ERROR_LAYOUT = 3;
}
