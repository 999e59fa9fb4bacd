/*
 * Shows a paged, sortable list of new car ads loaded through a shared AutoListController,
 * switching a ViewFlipper between wait, content, empty and error screens. The fragment registers
 * itself as the controller's observer, so each request started from a refresh, a sort change, a
 * retry or a scroll to the list end comes back through onStarted, then onSucceeded or onFailed.
 * Those callbacks fill the inner adapter or show footers and screens. The list, grid or stream
 * layout chosen by the user is kept in default shared preferences and reapplied on every resume,
 * while the URL and sort choice survive recreation through the saved state bundle.
 */
package sakh.com.auto;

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
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivario.app.R;

import sakh.com.analytics.Analytics;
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
import sakh.com.search.SearchFormActivity;

public class AutoPageNewFragment extends BaseFragment implements
        DataLoadListener, SwipeRefreshLayout.OnRefreshListener, SortDialog.OnSortFilterSelectedListener {

    /**
     * Preference key that holds a ViewListType constant name; readers default to the grid layout,
     * and valueOf throws if a stored name is not a constant.
     */
    private static final String LIST_ITEMS_VIEW_TYPE = "list_items_view_type";

    private static final int ITEMS_VIEW_GRID_SPAN_COUNT = 2;

    /**
     * Child indices of the ViewFlipper, in the order its layout declares the wait, content, empty
     * and error screens.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int EMPTY_LAYOUT = 2;
    private static final int ERROR_LAYOUT = 3;

    private static final String SORT_FILTER_INDEX = "sort_filter_index";

    private static final String SORT_FILTER = "sort_filter";

    private SharedPreferences mPreferences = null;

    private RecyclerView mAutoList = null;
    private AutoListAdapter mAutoListAdapter;
    private SwipeRefreshLayout mSwipeToRefresh = null;

    private LinearLayoutManager mLayoutManager;

    private ViewFlipper mFlipper;
    private TextView mErrorRequestText;
    private Button mRetryRequestButton;

    private Spinner mFilterSpinner;

    /**
     * Sort key sent with every list request; it starts empty until a filter is chosen or restored.
     */
    private String mSortFilter = "";
    private int mSortFilterIndex;

    private TextView mViewListDescription;
    private ImageView mViewList;
    private ImageView mViewGrid;
    private ImageView mViewStream;

    private AutoListController mAutoListModel;
    private String mUrl;

    /**
     * The URL goes through the arguments bundle so the system can rebuild the fragment with it.
     */
    public static AutoPageNewFragment newInstance(String url) {
        AutoPageNewFragment fragment = new AutoPageNewFragment();
        Bundle args = new Bundle();
        args.putString("auto_list_url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.trackEventToYandex("Авто", "{\"Список новых объявлений\": \"Просмотр\"}");
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A fresh start takes the URL from the arguments; a re-created fragment takes the URL and
        // sort choice from its saved state instead.
        if (savedInstanceState == null) {
            mUrl = getArguments().getString("auto_list_url");
        } else {
            mUrl = savedInstanceState.getString("auto_list_url");
            mSortFilterIndex = savedInstanceState.getInt(SORT_FILTER_INDEX, 0);
            mSortFilter = savedInstanceState.getString(SORT_FILTER);
        }
        // The flag tells the controller whether this is a fresh creation or a restore from saved
        // state.
        mAutoListModel = AutoListController.getInstance(mUrl, savedInstanceState == null);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auto_new_list, container, false);
        mSwipeToRefresh = view.findViewById(R.id.refresh);
        mSwipeToRefresh.setColorSchemeResources(R.color.orange, R.color.orange_dark);
        mSwipeToRefresh.setOnRefreshListener(this);
        mFlipper = view.findViewById(R.id.flipper);
        mViewListDescription = view.findViewById(R.id.listDescription);
        mViewList = view.findViewById(R.id.view_list);
        mViewList.setOnClickListener(mViewItemsClickListener);
        mViewGrid = view.findViewById(R.id.view_grid);
        mViewGrid.setOnClickListener(mViewItemsClickListener);
        mViewStream = view.findViewById(R.id.view_stream);
        mViewStream.setOnClickListener(mViewItemsClickListener);
        mFilterSpinner = view.findViewById(R.id.filterSpinner);
        mAutoList = view.findViewById(R.id.autoList);
        mLayoutManager = new LinearLayoutManager(getContext());
        mAutoList.setLayoutManager(mLayoutManager);
        mAutoList.setItemAnimator(new DefaultItemAnimator());
        // Paging: when the last row is visible, no request is running and no error footer is
        // shown, the next page is requested at offset getItemTypeCount. Once that count reaches
        // the controller's total, a subscribe footer is added instead.
        mAutoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Reads the mLayoutManager field on each scroll, so it follows whichever manager
                // setRecyclerViewLayoutManager last installed.
                int totalItemCount = mLayoutManager.getItemCount();
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

                if (!mAutoListModel.isWorking() && lastVisibleItem == (totalItemCount - 1)
                        && !mAutoListAdapter.hasFooterError()) {
                    if (mAutoListAdapter.getItemTypeCount() < mAutoListModel.getTotalCount()) {
                        mAutoListModel.getAutoList(mUrl, mSortFilter, mAutoListAdapter.getItemTypeCount(), BaseActivity.ROWS_LOAD_COUNT);
                    } else {
                        mAutoListAdapter.addFooterSubscribe();
                    }
                }
            }
        });
        mErrorRequestText = view.findViewById(R.id.error_text);
        mRetryRequestButton = view.findViewById(R.id.retry_button);
        mRetryRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the wait screen first, because onStarted keeps the error screen up when
                // the adapter still holds items.
                mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
                onRefresh();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created here, before onResume, which calls setViewListType on it.
        mAutoListAdapter = new AutoListAdapter(getContext(),
                ViewListType.valueOf(mPreferences.getString(LIST_ITEMS_VIEW_TYPE, ViewListType.ITEMS_VIEW_GRID.name())));
        mAutoList.setAdapter(mAutoListAdapter);
        mAutoListModel.registerObserver(this);
        final ArrayAdapter<SortFilter> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, SortFilters.AUTO_LIST_SORT_FILTERS);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mFilterSpinner.setAdapter(adapter);
        mFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // setSelection below fires this callback with the restored index; the comparison
                // stops that from reloading the list.
                if (position != mSortFilterIndex) {
                    onFilter(adapter.getItem(position), position);
                    Analytics.trackEventToYandex("Авто",
                            String.format("{\"Список объявлений\": {\"Сортировка\":\"%s\"}}", adapter.getItem(position).getTitle()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mFilterSpinner.setSelection(mSortFilterIndex);
        // Requests the first page unless a restored controller already holds results. In that case
        // the cached data is replayed through onSucceeded, and the empty adapter takes the whole
        // result.
        if (savedInstanceState == null || mAutoListModel.getResult().isEmpty()) {
            mAutoListModel.getAutoList(mUrl, mSortFilter, mAutoListAdapter.getItemTypeCount(), BaseActivity.ROWS_LOAD_COUNT);
        } else {
            onSucceeded(mAutoListModel);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because the controller is only assigned in onCreate.
        if (mAutoListModel != null) {
            mAutoListModel.unregisterObserver(this);
            // Unregisters before destroying, so a late response cannot call back into this
            // fragment.
            mAutoListModel.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the saved layout type on each resume, which also saves it again and logs a
        // view-type event.
        setRecyclerViewLayoutManager(mAutoList,
                ViewListType.valueOf(mPreferences.getString(LIST_ITEMS_VIEW_TYPE, ViewListType.ITEMS_VIEW_GRID.name())));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match those read back in onCreate.
        outState.putString("auto_list_url", mUrl);
        outState.putInt(SORT_FILTER_INDEX, mSortFilterIndex);
        outState.putString(SORT_FILTER, mSortFilter);
    }

    /**
     * Opens the search form in subscribe mode with the auto form URL, under request code 33.
     */
    private void startSubscribeDialog() {
        Intent intent = new Intent(getContext(), SearchFormActivity.class);
        intent.putExtra("is_add_subscribe", true);
        intent.putExtra("search_form_url", SearchFormActivity.AUTO_SEARCH_FORM_URL);
        startActivityForResult(intent, 33);
    }

    @Override
    public void onRefresh() {
        // Clears both the controller and the adapter before the request, so onSucceeded sees an
        // empty adapter and loads the result from the start.
        mAutoListModel.clearResult();
        mAutoListAdapter.clear();
        mAutoListAdapter.notifyDataSetChanged();
        mAutoList.scrollToPosition(0);
        mAutoListModel.getAutoList(mUrl, mSortFilter, mAutoListAdapter.getItemTypeCount(), BaseActivity.ROWS_LOAD_COUNT);
    }

    @Override
    public void onStarted(BaseController baseModel) {
        // A non-empty list shows a loading footer at its end; an empty one switches to the
        // full-screen wait layout.
        if (mAutoListAdapter.getItemCount() > 0) {
            mAutoListAdapter.addFooterLoad();
        } else {
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onSucceeded(BaseController baseModel) {
        // Results can arrive after the fragment has been detached, and the view work below needs
        // it attached.
        if (isAdded()) {
            // An empty response stops the refresh spinner and the loading footer. The empty screen
            // appears only if the adapter has no content, so a last empty page keeps the items
            // already shown.
            if (mAutoListModel.getResult() == null || mAutoListModel.getResult().size() <= 0) {
                if (mSwipeToRefresh.isRefreshing()) {
                    mSwipeToRefresh.setRefreshing(false);
                }
                if (mAutoListAdapter.hasFooterLoad()) {
                    mAutoListAdapter.removeFooterLoad();
                }
                if (mAutoListAdapter.getItemTypeCount() == 0) {
                    mFlipper.setDisplayedChild(EMPTY_LAYOUT);
                }

            } else {
                if (mSwipeToRefresh.isRefreshing()) {
                    mSwipeToRefresh.setRefreshing(false);
                }
                if (mFlipper.getDisplayedChild() != CONTENT_LAYOUT) {
                    mFlipper.setDisplayedChild(CONTENT_LAYOUT);
                }
                // The first fill takes the controller's whole result. Later pages append only the
                // last response's list and drop the loading footer that onStarted added.
                if (mAutoListAdapter.getItemCount() == 0) {
                    mAutoListAdapter.addItems(mAutoListModel.getResult());
                } else {
                    mAutoListAdapter.addItems(mAutoListModel.getLastResponse().getContent().getList());
                    if (mAutoListAdapter.hasFooterLoad()) {
                        mAutoListAdapter.removeFooterLoad();
                    }
                }
                mAutoListAdapter.notifyDataSetChanged();
                // The total drives the header text, and getEndingString picks the matching noun
                // form for it.
                mViewListDescription.setText(String.format("Всего %s %s", mAutoListModel.getTotalCount(), getEndingString(mAutoListModel.getTotalCount())));
            }
        }
    }

    @Override
    public void onFailed(BaseController baseModel) {
        if (isAdded()) {
            if (mSwipeToRefresh.isRefreshing()) {
                mSwipeToRefresh.setRefreshing(false);
            }
            // With nothing on screen the error screen shows the controller's message. Otherwise an
            // error footer is added, which also stops scroll paging until a retry.
            if (mAutoListAdapter.getItemCount() == 0) {
                mErrorRequestText.setText(baseModel.getErrorMessage());
                mFlipper.setDisplayedChild(ERROR_LAYOUT);
            } else {
                mAutoListAdapter.addFooterError();
            }
        }

    }

    /**
     * Called both by the spinner and by SortDialog; it stores the index and key so they are saved
     * on recreation, then reloads from the start.
     */
    @Override
    public void onFilter(SortFilter sortFilter, int index) {
        mSortFilterIndex = index;
        mSortFilter = sortFilter.getKey();
        mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        onRefresh();
    }

    /**
     * Picks one of three Russian noun forms from the last two digits. For 21, n is 21 and n % 10
     * is 1, so the first form is used. For 3 the second form is used. For 112, n is 12 and falls
     * in the 11 to 19 range, so the last form is used. For 25 the last form is used.
     */
    private String getEndingString(int count) {
        int n = count % 100;
        if (n < 11 || n > 19)
            switch (n % 10) {
                case 1:
                    return "объявление";
                case 2:
                case 3:
                case 4:
                    return "объявления";

            }
        return "объявлений";
    }

    public void setRecyclerViewLayoutManager(RecyclerView recyclerView, ViewListType viewListType) {
        int scrollPosition = 0;
        // Keeps the first fully visible position of the old manager so the list can scroll back to
        // it after the swap. The cast holds because GridLayoutManager extends LinearLayoutManager.
        if (recyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }
        mAutoListAdapter.setViewListType(viewListType);
        switch (viewListType) {
            case ITEMS_VIEW_GRID:
                // The field is replaced here, so the scroll listener and later swaps use the new
                // manager.
                mLayoutManager = new GridLayoutManager(getActivity(), ITEMS_VIEW_GRID_SPAN_COUNT);
                ((GridLayoutManager)mLayoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Full-width item types take the whole row
                        switch (mAutoListAdapter.getItemViewType(position)) {
                            case RecyclerAdapterWithAdvert.ITEM_ADVERT_NATIVE:
                            case RecyclerAdapterWithAdvert.ITEM_ADVERT_GOOGLE:
                            case RecyclerAdapterWithAdvert.FOOTER_LOAD:
                            case RecyclerAdapterWithAdvert.FOOTER_ERROR:
                            case RecyclerAdapterWithAdvert.FOOTER_SUBSCRIBE:
                            case RecyclerAdapterWithAdvert.HEADER:
                                // Ads, footers and the header span both grid columns, so they take
                                // a full row; ordinary ads take one of the two columns.
                                return ITEMS_VIEW_GRID_SPAN_COUNT;
                            default:
                                return 1;
                        }
                    }
                });
                break;
            case ITEMS_VIEW_STREAM:
            case ITEMS_VIEW_LIST:
                // List and stream share a linear manager; only the adapter's view type differs
                // between them.
                mLayoutManager = new LinearLayoutManager(getActivity());
        }
        recyclerView.setLayoutManager(mLayoutManager);
        // Setting the adapter again makes every row rebind under the new layout and view type.
        recyclerView.setAdapter(mAutoListAdapter);
        recyclerView.scrollToPosition(scrollPosition);
        setSelectedViewType(viewListType);
        // commit writes synchronously, so the choice is stored before onResume can read it again.
        mPreferences.edit().putString(LIST_ITEMS_VIEW_TYPE, viewListType.name()).commit();
    }

    /**
     * Shows the selected icon only on the chosen button and the plain icon on the other two, then
     * logs the chosen type.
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
        Analytics.trackEventToYandex("Авто",
                String.format("{\"Список объявлений\": {\"Вид списка\":\"%s\"}}", viewListType.name()));
    }

    /**
     * Inner, non-static adapter, so its click callbacks can reach the fragment's controller, URL,
     * sort key and navigation.
     */
    public class AutoListAdapter extends AutoAdsListAdapter {

        public AutoListAdapter(Context context, ViewListType viewType) {
            super(context, viewType);
        }

        @Override
        public void onSubscribeClick() {
            startSubscribeDialog();
        }

        @Override
        public void onTryAgainClick() {
            // Retries the failed page from the current item count with the current sort key.
            mAutoListModel.getAutoList(mUrl, mSortFilter, mAutoListAdapter.getItemTypeCount(), BaseActivity.ROWS_LOAD_COUNT);

        }

        @Override
        public void onItemClick(final AutoListItem autoListItem) {
            Intent intent = new Intent(getActivity(), AutoDetailsActivity.class);
            // The details screen receives only the ad id.
            intent.putExtra("ads_id", autoListItem.getId());
            startActivity(intent);
            Analytics.trackEventToYandex("Авто", "{\"Список новых объявлений\": \"Переход к объявлению\"}");

        }

        @Override
        public void onFavoriteClick(final AutoListItem autoListItem, View v) {
            Analytics.trackEventToYandex("Авто", "{\"Элемент списка\": {\"Нажата кнопка\":\"Добавить в избранное\"}}");
            final ImageView favorite = (ImageView) v;
            // Signed-in users toggle the favorite through the server; otherwise the host activity,
            // which must be a BaseActivity, starts adding an account.
            if (SakhApp.isAccountExists()) {
                AutoFavoritesController autoFavoritesModel = AutoFavoritesController.getInstance();
                // A one-shot listener: it unregisters itself on success and on failure, and keeps
                // the button disabled while the request runs.
                autoFavoritesModel.registerListener(new DataLoadListener() {
                    @Override
                    public void onStarted(BaseController baseModel) {
                        favorite.setEnabled(false);
                    }

                    @Override
                    public void onSucceeded(BaseController baseModel) {
                        baseModel.unregisterObserver(this);
                        favorite.setEnabled(true);
                        // The local flag flips only after the server succeeds, and the icon and
                        // toast follow the new value.
                        autoListItem.setFavorite(!autoListItem.isFavorite());
                        favorite.setImageDrawable(ContextCompat.getDrawable(getContext(),
                                autoListItem.isFavorite() ? R.drawable.favorite_enable : R.drawable.favorite_disable_white));
                        Toast.makeText(getContext(), autoListItem.isFavorite() ? "Добавлено в избранное" : "Удалено из избранного", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailed(BaseController baseModel) {
                        favorite.setEnabled(true);
                        baseModel.unregisterObserver(this);
                        Toast.makeText(getContext(), baseModel.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
                // Sends remove for an item that is already a favorite and add otherwise.
                autoFavoritesModel.setFavorites(autoListItem.getId(), autoListItem.isFavorite() ? "remove" : "add");
            } else {
                ((BaseActivity) getContext()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS");
            }

        }
    }

    /**
     * Field initializers run during construction, so this listener is already set when
     * onCreateView attaches it to the three view-type buttons.
     */
    private final View.OnClickListener mViewItemsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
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
        }
    };
}
