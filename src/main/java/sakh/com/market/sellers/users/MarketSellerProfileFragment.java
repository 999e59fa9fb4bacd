/*
 * Shows a marketplace seller's public profile, with a header and a paged, sortable list of that
 * seller's ads, inside a fragment. Two shared controllers do the loading: the profile controller,
 * keyed by the seller URL, and a list controller, keyed by "ads" plus that URL. Both report back
 * through DataLoadListener callbacks. The fragment itself listens to the profile, and the
 * mMarketSellerListObservable field listens to the list. The list is requested only after the
 * profile succeeds, and later pages are fetched from the scroll listener. Sort choice, view type
 * and URL are saved in the instance state and restored in onCreate, before the controllers are
 * obtained.
 */
package sakh.com.market.sellers.users;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.mivario.app.R;

import sakh.com.analytics.Analytics;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.main.GlideApp;
import sakh.com.main.SakhApp;
import sakh.com.main.SortFilter;
import sakh.com.main.SortFilters;
import sakh.com.market.MarketAdsListAdapter;
import sakh.com.market.MarketDetailsActivity;
import sakh.com.market.MarketListController;
import sakh.com.market.MarketListItem;
import sakh.com.market.sellers.MarketSeller;
import sakh.com.market.sellers.MarketSellerPublic;
import sakh.com.profile.ProfileActivity;
import sakh.com.recyclers.RecyclerAdapterWithAdvert;
import sakh.com.recyclers.ViewListType;

public class MarketSellerProfileFragment extends BaseFragment implements DataLoadListener {
    private static final String ARGS_MARKET_SELLER_URL = "args_market_seller_url";

    private static final String LIST_ITEMS_VIEW_TYPE = "list_items_view_type";
    private static final String SORT_FILTER = "sort_filter";
    private static final String SORT_FILTER_INDEX = "sort_filter_index";

    /**
     * Child indexes of the outer flipper (mFlipper), which switches between the wait, content and
     * error pages of the whole screen.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int ERROR_LAYOUT = 2;
    private static final int CONTENT_LAYOUT = 1;
    /**
     * Child indexes of the inner flipper (mContentFlipper), which only covers the ads list area: 0
     * is waiting, 1 is data, 2 is empty.
     */
    private static final int CONTENT_SHOW_DATA_LAYOUT = 1;
    private static final int CONTENT_PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_EMPTY_LAYOUT = 2;

    /**
     * Number of columns in grid mode; full-width rows in the span lookup take all of them.
     */
    private static final int ITEMS_VIEW_GRID_SPAN_COUNT = 2;

    /**
     * Last profile result, set in onSucceeded; the avatar and subscribe click handlers read it, so
     * they depend on the profile having loaded.
     */
    MarketSellerPublic mMarketSellerPublic;
    private ViewFlipper mFlipper;
    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mAppCollapsingToolbar;
    private Toolbar mToolbar;
    private ImageView mSellerAvatar;
    private TextView mSellerName, mSellerCityAndRegDateInfo, mSellerSubscribeCount;
    private Button mSellerSubscribeButton;
    private RecyclerView mMarketSellerList = null;
    private ImageView mViewList;
    private ImageView mViewGrid;
    private ImageView mViewStream;
    private TextView mViewListDescription;
    private Spinner mFilterSpinner;
    private LinearLayoutManager mLayoutManager;
    private MarketListAdapter mMarketListAdapter;

    private ViewListType mCurrentListItemsViewType = ViewListType.ITEMS_VIEW_GRID;
    private String mSortFilter = "";
    private SharedPreferences mPreferences = null;
    private String mUrlArgs;

    private ViewFlipper mContentFlipper;
    private TextView mErrorRequestText;
    private Button mRetryRequestButton;
    private MarketSellerProfileController mMarketSellerModel;
    private MarketListController mMarketSellerListController;
    /**
     * Refreshed in every onResume, so a user who adds an account and comes back is treated as
     * authorized.
     */
    private boolean mIsAuthorized;
    /**
     * Index into SortFilters.MARKET_LIST_SORT_FILTERS of the current sort; mSortFilter holds the
     * key of that same entry and is sent with each list request.
     */
    private int mSortFilterIndex;

    public MarketSellerProfileFragment() {
    }

    /**
     * The seller URL travels in the arguments, and onCreate reads it on a fresh start.
     */
    public static MarketSellerProfileFragment newInstance(String sellerUrl) {

        MarketSellerProfileFragment fragment = new MarketSellerProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_MARKET_SELLER_URL, sellerUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only finds views and wires listeners here; data binding waits for onActivityCreated, after
     * the adapter and controllers exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market_seller, container, false);
        mFlipper = view.findViewById(R.id.flipper);

        mContentFlipper = view.findViewById(R.id.content_flipper);
        mToolbar = view.findViewById(R.id.toolbar);
        mAppCollapsingToolbar = view.findViewById(R.id.appCollapsingToolbar);

        mAppBarLayout = view.findViewById(R.id.appBarLayout);
        mAppBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            // verticalOffset is zero or negative, so the sum is the toolbar's visible height; e.g.
            // height 600, minimum 100 and offset -450 give 150 < 200, so the icon turns white,
            // while offset -200 gives 400 and keeps it orange.
            if (mAppCollapsingToolbar.getHeight() + verticalOffset < 2 * ViewCompat.getMinimumHeight(mAppCollapsingToolbar)) {
                mToolbar.getNavigationIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            } else {
                mToolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.SRC_ATOP);
            }
        });

        mSellerAvatar = view.findViewById(R.id.seller_avatar);
        mSellerAvatar.setOnClickListener(v -> {
            // Opens the user profile, passing the seller's display name as the login extra.
            startActivity(new Intent(getContext(), ProfileActivity.class).putExtra("user_profile_login", mMarketSellerPublic.getSellerData().getName()));
            Analytics.trackEventToYandex("Объявления", "{\"Детали продавца\": {\"Нажата кнопка\":\"Аватар\"}}");
        });

        mSellerName = view.findViewById(R.id.seller_name);
        // The name is a second tap target that reuses the avatar handler.
        mSellerName.setOnClickListener(v -> mSellerAvatar.callOnClick());

        mSellerSubscribeButton = view.findViewById(R.id.seller_subscribe_button);
        mSellerSubscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The analytics label is picked from the subscribed state before the request, so
                // it names the action the user asked for.
                Analytics.trackEventToYandex("Объявления", String.format("{\"Детали продавца\": {\"Нажата кнопка\":\"%s\"}}", mMarketSellerPublic.getSellerData().isSubscribed() ? "Отписаться" : "Подписаться"));
                if (mIsAuthorized) {
                    // A new one-shot listener is registered on each tap and removes itself on
                    // success or failure, so listeners do not pile up across taps.
                    MarketSellerUserSubscribeController.getInstance().registerListener(new DataLoadListener() {
                        @Override
                        public void onStarted(BaseController source) {
                            if (isAdded()) {
                                // Disabling the button during the request stops a second tap from
                                // sending a duplicate subscribe call.
                                mSellerSubscribeButton.setEnabled(false);
                            }
                        }

                        @Override
                        public void onSucceeded(BaseController source) {
                            source.unregisterObserver(this);
                            if (isAdded()) {
                                // The controller result is taken as the new subscribed state, and
                                // it is written back into the cached seller data so later taps log
                                // the right label.
                                boolean isSubscribed = (boolean) source.getResult();
                                mMarketSellerPublic.getSellerData().setSubscribed(isSubscribed);
                                mSellerSubscribeButton.setEnabled(true);
                                mSellerSubscribeButton.setText(isSubscribed ? "Вы подписаны" : "Подписаться");
                            }
                        }

                        @Override
                        public void onFailed(BaseController source) {
                            source.unregisterObserver(this);
                            if (isAdded()) {
                                mSellerSubscribeButton.setEnabled(true);
                                Toast.makeText(getContext(), "Не удалось подписаться на продавца", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).subscribeSeller(mMarketSellerPublic.getFilter());
                } else {
                    ((BaseActivity) getActivity()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS");
                }
            }
        });

        mSellerSubscribeCount = view.findViewById(R.id.seller_subscribe_count);
        mSellerCityAndRegDateInfo = view.findViewById(R.id.seller_city_and_reg_date_info);

        mViewListDescription = view.findViewById(R.id.listDescription);

        mViewList = view.findViewById(R.id.view_list);
        mViewList.setOnClickListener(mViewItemsClickListener);
        mViewGrid = view.findViewById(R.id.view_grid);
        mViewGrid.setOnClickListener(mViewItemsClickListener);
        mViewStream = view.findViewById(R.id.view_stream);
        mViewStream.setOnClickListener(mViewItemsClickListener);

        mFilterSpinner = view.findViewById(R.id.filterSpinner);

        mMarketSellerList = view.findViewById(R.id.seller_items_list);
        mMarketSellerList.setItemAnimator(new DefaultItemAnimator());
        mMarketSellerList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast also covers grid mode, because GridLayoutManager extends
                // LinearLayoutManager.
                int lastItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).getItemCount() - 1;
                int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();

                // A next page is fetched only when the last row is visible, no request is running,
                // no error footer is shown and fewer items are loaded than the server total; the
                // error footer blocks auto-retry until the user taps try again.
                if (!mMarketSellerListController.isWorking() && lastVisibleItem == lastItemPosition
                        && !mMarketListAdapter.hasFooterError() && mMarketListAdapter.getItemTypeCount() < mMarketSellerListController.getTotalCount()) {
                    // The offset is the adapter's getItemTypeCount, and later pages ask for 31
                    // items where the first request asks for 30.
                    mMarketSellerListController.getMarketList(mMarketListAdapter.getItemTypeCount(), 31, "ads" + mUrlArgs, mSortFilter);
                }
            }
        });

        mErrorRequestText = view.findViewById(R.id.error_text);
        mRetryRequestButton = view.findViewById(R.id.retry_button);
        mRetryRequestButton.setOnClickListener(v -> {
            // Retry only reloads the profile; a success then starts the list load again through
            // onSucceeded.
            mMarketSellerModel.getSeller(mUrlArgs);
        });
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the stored adult-content confirmation checked in onItemClick.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        Analytics.trackEventToYandex("Объявления", "{\"Детали продавца\": \"Просмотр\"}");

        if (savedInstanceState == null) {
            // A fresh start takes the URL from the arguments, while a recreate takes the URL, view
            // type and sort from the saved state.
            mUrlArgs = getArguments().getString(ARGS_MARKET_SELLER_URL);
        } else {
            mUrlArgs = savedInstanceState.getString(ARGS_MARKET_SELLER_URL);
            mCurrentListItemsViewType = ViewListType.valueOf(savedInstanceState.getString(LIST_ITEMS_VIEW_TYPE));
            mSortFilterIndex = savedInstanceState.getInt(SORT_FILTER_INDEX, 0);
            mSortFilter = savedInstanceState.getString(SORT_FILTER);
        }
        // The second argument tells the controller whether this is a fresh start or a recreate;
        // the instance is then shared, so a result loaded before rotation can be reused.
        mMarketSellerModel = MarketSellerProfileController.getInstance(mUrlArgs, savedInstanceState == null);
        mMarketSellerModel.registerObserver(this);

        mMarketSellerListController = MarketListController.getInstance("ads" + mUrlArgs, savedInstanceState == null);
        // The list has its own listener object, so list callbacks do not reach the profile
        // handlers in this fragment.
        mMarketSellerListController.registerObserver(mMarketSellerListObservable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Observers are removed before destroy, so the controllers no longer call back into this
        // fragment.
        mMarketSellerModel.unregisterObserver(this);
        mMarketSellerListController.unregisterObserver(mMarketSellerListObservable);

        mMarketSellerListController.destroy();
        mMarketSellerModel.destroy();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // These four keys must match what onCreate reads back; a missing view type would make
        // valueOf fail on restore.
        outState.putString(ARGS_MARKET_SELLER_URL, mUrlArgs);
        outState.putInt(SORT_FILTER_INDEX, mSortFilterIndex);
        outState.putString(SORT_FILTER, mSortFilter);
        outState.putString(LIST_ITEMS_VIEW_TYPE, mCurrentListItemsViewType.toString());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Отключаем возможность показа бургер меню
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);

        // The adapter must exist before setRecyclerViewLayoutManager, which sets its view type and
        // whose grid span lookup queries it.
        mMarketListAdapter = new MarketListAdapter(getContext(), mCurrentListItemsViewType);
        mMarketSellerList.setAdapter(mMarketListAdapter);

        // Настроить RecyclerView (список товаров)
        setRecyclerViewLayoutManager(mMarketSellerList, mCurrentListItemsViewType);

        // The same list backs both the spinner and the filter key lookup, so a position maps
        // straight to a SortFilter.
        final ArrayAdapter<SortFilter> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, SortFilters.MARKET_LIST_SORT_FILTERS);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mFilterSpinner.setAdapter(adapter);
        mFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Skipping the current index means the initial setSelection and the spinner's
                // first callback do not trigger a reload; only a real change refreshes the list.
                if (position != mSortFilterIndex) {
                    onFilter(adapter.getItem(position), position);
                    Analytics.trackEventToYandex("Объявления", String.format("{\"Детали продавца\": {\"Список объявлений\":{\"Сортировка\":\"%s\"}}}", adapter.getItem(position).getTitle()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        mFilterSpinner.setSelection(mSortFilterIndex);

        // After a recreate with a cached profile, the result is replayed instead of requested
        // again; otherwise a new request is made, and its onStarted shows the wait page.
        if (savedInstanceState != null && mMarketSellerModel.getResult() != null) {
            onSucceeded(mMarketSellerModel);
        } else {
            mMarketSellerModel.getSeller(mUrlArgs);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsAuthorized = SakhApp.isAccountExists();
    }

    @Override
    public void onStarted(BaseController source) {
        if (isAdded()) {
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onSucceeded(BaseController source) {
        // All view updates are guarded by isAdded, because the shared controllers can call back
        // after the fragment is detached.
        if (isAdded()) {
            mMarketSellerPublic = (MarketSellerPublic) source.getResult();
            if (mMarketSellerPublic != null) {
                mSellerName.setText(mMarketSellerPublic.getSellerData().getName());
                // Hidden sellers show only a name and avatar: the city, subscriber count and
                // subscribe button are removed.
                if (mMarketSellerPublic.getType() == MarketSeller.SellerType.Hidden) {
                    mSellerCityAndRegDateInfo.setVisibility(View.GONE);
                    mSellerSubscribeButton.setVisibility(View.GONE);
                    mSellerSubscribeCount.setVisibility(View.GONE);
                } else {
                    // With an empty city only the date text is shown ("с <date>"); otherwise the
                    // city comes first, separated by a comma.
                    mSellerCityAndRegDateInfo.setText(TextUtils.isEmpty(mMarketSellerPublic.getSellerData().getCityName()) ?
                            String.format("с %s", mMarketSellerPublic.getSellerData().getCreateAtText()) :
                            String.format("%s, с %s", mMarketSellerPublic.getSellerData().getCityName(), mMarketSellerPublic.getSellerData().getCreateAtText()));
                    mSellerSubscribeCount.setText(mMarketSellerPublic.getSellerData().getSubscribersCountText());
                    mSellerSubscribeButton.setText(mMarketSellerPublic.getSellerData().isSubscribed() ? "Вы подписаны" : "Подписаться");
                }
                if (!TextUtils.isEmpty(mMarketSellerPublic.getSellerData().getPhotoUrl())) {
                    GlideApp.with(getContext()).load(mMarketSellerPublic.getSellerData().getPhotoUrl()).circleCrop().into(mSellerAvatar);
                }
                mFlipper.setDisplayedChild(CONTENT_LAYOUT);

                // If the list controller already holds items, for example after rotation, they are
                // replayed through the list listener; otherwise the first page of 30 from offset 0
                // is requested.
                if (mMarketSellerListController.getResult().size() > 0) {
                    mMarketSellerListObservable.onSucceeded(mMarketSellerListController);
                } else {
                    mMarketSellerListController.getMarketList(0, 30, "ads" + mUrlArgs, mSortFilter);
                }
            } else {
                // A successful call with a null result is treated as an error and shown on the
                // error page.
                mErrorRequestText.setText("Не удалось получить данные. Повторите запрос позже.");
                mFlipper.setDisplayedChild(ERROR_LAYOUT);
            }
        }
    }

    @Override
    public void onFailed(BaseController source) {
        if (isAdded()) {
            mErrorRequestText.setText(source.getErrorMessage());
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }

    private final DataLoadListener mMarketSellerListObservable = new DataLoadListener() {
        @Override
        public void onStarted(BaseController source) {
            if (isAdded()) {
                // Once items are on screen, a loading footer marks the next page; before that, the
                // whole list area switches to the wait page.
                if (mMarketListAdapter != null && mMarketListAdapter.getItemTypeCount() > 0) {
                    mMarketListAdapter.addFooterLoad();
                } else {
                    mContentFlipper.setDisplayedChild(CONTENT_PLEASE_WAIT_LAYOUT);
                }
            }
        }

        @Override
        public void onSucceeded(BaseController source) {
            if (isAdded()) {
                if (mMarketSellerListController.getResult().size() > 0) {
                    // An empty adapter gets the controller's whole result, which is the case for a
                    // restore as well as the first page; otherwise only the latest response's list
                    // is appended, so pages already shown are not added twice.
                    if (mMarketListAdapter.getItemCount() == 0) {
                        mMarketListAdapter.addItems(mMarketSellerListController.getResult());
                    } else {
                        mMarketListAdapter.addItems(mMarketSellerListController.getLastResponse().getContent().getList());
                        if (mMarketListAdapter.hasFooterLoad()) {
                            mMarketListAdapter.removeFooterLoad();
                        }
                    }
                    // notifyDataSetChanged refreshes the whole list after items are added and the
                    // footer is removed.
                    mMarketListAdapter.notifyDataSetChanged();
                    mContentFlipper.setDisplayedChild(CONTENT_SHOW_DATA_LAYOUT);
                    // The count text uses the server total, not the loaded size, so it stays the
                    // same as more pages load.
                    mViewListDescription.setText(String.format("Найдено %s %s", mMarketSellerListController.getTotalCount(), getEndingString(mMarketSellerListController.getTotalCount())));
                } else {
                    // An empty page only switches to the empty layout when nothing is loaded yet;
                    // an empty later page leaves the shown items alone.
                    if (mMarketListAdapter.getItemTypeCount() == 0) {
                        mViewListDescription.setText("");
                        mContentFlipper.setDisplayedChild(CONTENT_EMPTY_LAYOUT);
                    }
                }
            }
        }

        @Override
        public void onFailed(BaseController source) {
            if (isAdded()) { // Если получили ошибку
                // Failures show only a footer, so a failed first page leaves the inner flipper on
                // its wait page.
                mMarketListAdapter.addFooterError();
            }
        }
    };

    /**
     * Inner class so that adapter callbacks can reach the fragment's controller, preferences and
     * activity.
     */
    public class MarketListAdapter extends MarketAdsListAdapter {

        public MarketListAdapter(Context context, ViewListType type) {
            super(context, type);
        }

        @Override
        public void onTryAgainClick() {
            // The error footer is removed before the reload, or the scroll check would still see
            // it and block loading.
            removeFooterError();
            mMarketSellerListController.getMarketList(mMarketListAdapter.getItemTypeCount(), 31, "ads" + mUrlArgs, mSortFilter);
        }

        @Override
        public void onItemClick(MarketListItem item) {
            final Intent intent = new Intent(getActivity(), MarketDetailsActivity.class);
            intent.putExtra("ads_id", item.getId());

            // Adult ads need a one-time age confirmation; confirming stores the flag, so later
            // adult ads open with no dialog.
            if (item.isAdult() && !mPreferences.getBoolean("is_adult_yes", false)) {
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
            // The event is logged on every tap, including when the age dialog is then cancelled.
            Analytics.trackEventToYandex("Объявления", "{\"Детали продавца\": {\"Список объявлений\":\"Переход к объявлению\"}}");
        }

        @Override
        public void onSubscribeClick() {

        }
    }

    /**
     * Called by the spinner; it stores both the index and the key so they can be saved and sent
     * with later requests.
     */
    public void onFilter(SortFilter filter, int position) {
        mSortFilterIndex = position;
        mSortFilter = filter.getKey();
        onRefresh();
    }

    /**
     * Clears both the controller's stored result and the adapter before asking again, so the
     * scroll and success logic treat the next page as the first one.
     */
    public void onRefresh() {
        mMarketSellerListController.clearResult();
        mMarketListAdapter.clear();
        mMarketListAdapter.notifyDataSetChanged();
        mMarketSellerListController.getMarketList(mMarketListAdapter.getItemTypeCount(), 31, "ads" + mUrlArgs, mSortFilter);
    }

    /**
     * Each icon only changes the layout manager; the loaded items stay in the adapter.
     */
    private final View.OnClickListener mViewItemsClickListener = view -> {
        switch (view.getId()) {
            case R.id.view_grid:
                setRecyclerViewLayoutManager(mMarketSellerList, ViewListType.ITEMS_VIEW_GRID);
                break;
            case R.id.view_list:
                setRecyclerViewLayoutManager(mMarketSellerList, ViewListType.ITEMS_VIEW_LIST);
                break;
            case R.id.view_stream:
                setRecyclerViewLayoutManager(mMarketSellerList, ViewListType.ITEMS_VIEW_STREAM);
                break;
        }
    };

    /**
     * Picks the form of the word for "ad" that follows a number, by the Russian counting rule: 11
     * to 19 and endings 0 or 5 to 9 take index 0, ending 1 takes index 1, and endings 2 to 4 take
     * index 2; e.g. 21 gives 1, 112 gives 0 and 34 gives 2.
     */
    private String getEndingString(int total) {
        int endingIndex = 1;
        // The teens check comes first, because 11 to 14 end in 1 to 4 but take the index 0 form.
        if (total % 100 >= 11 && total % 100 <= 19) {
            endingIndex = 0;
        } else {
            switch (total % 10) {
                case 1:
                    endingIndex = 1;
                    break;
                case 2:
                case 3:
                case 4:
                    endingIndex = 2;
                    break;
                default:
                    endingIndex = 0;
                    break;
            }
        }

        String[] endings = new String[]{"объявлений", "объявление", "объявления"};
        return endings[endingIndex];
    }

    /**
     * Shows the selected icon for the active type and the plain icons for the other two, then logs
     * the choice to analytics.
     */
    private void setSelectedViewType(ViewListType viewType) {
        switch (viewType) {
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
        // Runs on every layout setup, including the first one from onActivityCreated, not only
        // when the user taps an icon.
        Analytics.trackEventToYandex("Объявления", String.format("{\"Детали продавца\": {\"Список объявлений\":{\"Вид списка\":\"%s\"}}}", viewType.name()));
    }

    /**
     * Swaps the layout manager while keeping the scroll position, and records the type in
     * mCurrentListItemsViewType so it is saved on rotation.
     */
    public void setRecyclerViewLayoutManager(RecyclerView recyclerView, ViewListType viewListType) {
        int scrollPosition = 0;

        // Если RecyclerView не имеет LayoutManager , мы не можем рассчитать позицию первого просматриваемого элемента.
        if (recyclerView.getLayoutManager() != null) {
            // The first fully visible item is read before the swap and scrolled back to
            // afterwards, so switching view types keeps the user's place.
            scrollPosition = ((LinearLayoutManager) recyclerView
                    .getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }

        switch (viewListType) {
            case ITEMS_VIEW_GRID:
                mLayoutManager = new GridLayoutManager(getActivity(), ITEMS_VIEW_GRID_SPAN_COUNT);
                ((GridLayoutManager) mLayoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Ads, header and footers span both grid columns, while ordinary ads take
                        // one column each.
                        switch (mMarketListAdapter.getItemViewType(position)) {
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
                mCurrentListItemsViewType = ViewListType.ITEMS_VIEW_GRID;
                break;
            case ITEMS_VIEW_STREAM:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentListItemsViewType = ViewListType.ITEMS_VIEW_STREAM;
                break;
            case ITEMS_VIEW_LIST:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentListItemsViewType = ViewListType.ITEMS_VIEW_LIST;
                break;
        }

        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter is told the new type and attached again, so existing rows are rebound with
        // the layouts for that type.
        mMarketListAdapter.setViewListType(mCurrentListItemsViewType);
        recyclerView.setAdapter(mMarketListAdapter);
        recyclerView.scrollToPosition(scrollPosition);
        setSelectedViewType(mCurrentListItemsViewType);
    }
}
