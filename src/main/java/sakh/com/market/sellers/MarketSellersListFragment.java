/*
 * Shows the user's seller subscriptions in a list and lets them toggle a subscription or open a
 * seller's profile. It observes the shared MarketSellersListController, which starts a load when
 * the activity is created or on swipe or retry. onStarted, onSucceeded and onFailed switch a
 * ViewFlipper between the waiting, list, empty and error pages. Each row binds a
 * MarketSellerPublic. Its button calls the subscribe controller with the seller's filter and
 * updates the row from the returned flag, while a tap elsewhere opens the profile screen that
 * matches the seller type.
 */
package sakh.com.market.sellers;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.analytics.Analytics;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.main.GlideApp;
import sakh.com.market.sellers.business.ProfileActivity;
import sakh.com.market.sellers.users.MarketSellerProfileActivity;
import sakh.com.market.sellers.users.MarketSellerUserSubscribeController;

public class MarketSellersListFragment extends BaseFragment
        implements DataLoadListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Child indexes passed to mFlipper.setDisplayedChild: waiting 0, list 1, empty 2, error 3.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT     = PLEASE_WAIT_LAYOUT + 1;
    private static final int EMPTY_LAYOUT       = CONTENT_LAYOUT + 1;
    private static final int ERROR_LAYOUT       = EMPTY_LAYOUT + 1;

    /**
     * Shared controller that loads the list, with this fragment registered as its observer from
     * onCreate until onDestroy.
     */
    private MarketSellersListController mMarketSellersListModel;

    private Toolbar mToolbar;
    private ViewFlipper mFlipper;
    private TextView mEmptyResultText;
    private TextView mErrorRequestText;
    private Button mRetryRequestButton;
    private SwipeRefreshLayout mSwipeToRefresh;

    private RecyclerView mSellerList;

    public static MarketSellersListFragment newInstance() {
        return new MarketSellersListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.trackEventToYandex("Объявления", "{\"Список продавцов\": \"Просмотр\"}");

        // A fresh start forces a new controller. A recreated fragment (savedInstanceState
        // non-null) asks for the existing one, so onActivityCreated can reuse its cached result.
        mMarketSellersListModel = MarketSellersListController.getInstance(savedInstanceState == null);
        mMarketSellersListModel.registerObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first stops the controller from calling back into a destroyed fragment,
        // and destroy then drops the static instance.
        mMarketSellersListModel.unregisterObserver(this);
        mMarketSellersListModel.destroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_market_sellers_list, container, false);

        mToolbar = v.findViewById(R.id.toolbar);
        mFlipper = v.findViewById(R.id.flipper);

        mSwipeToRefresh = (SwipeRefreshLayout) v.findViewById(R.id.refresh);
        mSwipeToRefresh.setColorSchemeResources(R.color.orange, R.color.orange_dark);
        mSwipeToRefresh.setOnRefreshListener(this);

        mSellerList = v.findViewById(R.id.sellers_list);
        mSellerList.setLayoutManager(new LinearLayoutManager(getContext()));

        mEmptyResultText = v.findViewById(R.id.empty_result_text);
        mEmptyResultText.setText("У вас пока нет подписок на продавцов");

        mErrorRequestText = v.findViewById(R.id.error_text);
        mRetryRequestButton = v.findViewById(R.id.retry_button);
        // Retry goes through the pull-to-refresh path, so it reloads the same list.
        mRetryRequestButton.setOnClickListener(clickedView -> onRefresh());

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((BaseActivity)getActivity()).setToolbar(mToolbar);
        ((BaseActivity)getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);

        // On recreation, when the controller already holds a result, the list is rebuilt from it
        // without a network call; otherwise a new load starts.
        if (savedInstanceState != null && mMarketSellersListModel.getResult() != null) {
            onSucceeded(mMarketSellersListModel);
        } else {
            mMarketSellersListModel.getSellersList();
        }
    }

    @Override
    public void onRefresh() {
        mMarketSellersListModel.getSellersList();
    }

    @Override
    public void onStarted(BaseController model) {
        // The waiting page appears only before the first list is shown. During a refresh with an
        // adapter already set, the old rows stay visible under the swipe indicator.
        if (mSellerList.getAdapter() == null) mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
    }

    @Override
    public void onSucceeded(BaseController model) {
        // Callbacks can arrive after the fragment is detached, so views are touched only while it
        // is added.
        if (isAdded()) {

            // The result is used as a list of MarketSellerPublic rows, and null or zero size
            // selects the empty page; for example, an empty subscriptions array shows the
            // no-subscriptions text.
            ArrayList sellers = (ArrayList) model.getResult();
            // The pull-to-refresh spinner stops whether or not the list is empty.
            if (mSwipeToRefresh.isRefreshing()) mSwipeToRefresh.setRefreshing(false);
            if (sellers != null && sellers.size() > 0) {

                // Each result gets a new adapter, which replaces the old rows and their holders.
                mSellerList.setAdapter(new SellersListAdapter(sellers));

                mFlipper.setDisplayedChild(CONTENT_LAYOUT);

            } else mFlipper.setDisplayedChild(EMPTY_LAYOUT);
        }
    }

    @Override
    public void onFailed(BaseController model) {
        if (isAdded()) {
            // Shows the controller's error message next to the retry button, so a failed refresh
            // replaces the visible list with the error page.
            mErrorRequestText.setText(model.getErrorMessage());
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
            if (mSwipeToRefresh.isRefreshing()) mSwipeToRefresh.setRefreshing(false);
        }
    }

    // Adapter for sellers list RecyclerView
    private class SellersListAdapter extends RecyclerView.Adapter<SellersListAdapter.SellerItemHolder> {

        /**
         * The list object taken from the controller's result, held by reference, from which rows
         * are read by adapter position.
         */
        private final ArrayList<MarketSellerPublic> mMarketSellerPublics;

        public SellersListAdapter(ArrayList<MarketSellerPublic> marketSellerList) {
            mMarketSellerPublics = marketSellerList;
        }

        @Override
        public SellerItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.item_market_seller, parent, false);

            return new SellerItemHolder(view);
        }

        @Override
        public void onBindViewHolder(SellerItemHolder holder, int position) {
            // bind reads the seller through the holder's adapter position rather than the position
            // argument.
            holder.bind();
        }

        @Override
        public int getItemCount() {
            return mMarketSellerPublics.size();
        }

        class SellerItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private final ImageView mSellerAvatar;
            private final TextView mSellerName;
            private final TextView mSellerSubscribeCount;
            private final Button mSellerSubscribeButton;

            /**
             * The whole row and the subscribe button share this holder as their click listener,
             * and onClick tells them apart by view id.
             */
            public SellerItemHolder(View itemView) {
                super(itemView);

                itemView.setOnClickListener(this);

                mSellerAvatar = itemView.findViewById(R.id.seller_avatar);
                mSellerName = itemView.findViewById(R.id.seller_name);
                mSellerSubscribeCount = itemView.findViewById(R.id.seller_subscribe_count);

                mSellerSubscribeButton = itemView.findViewById(R.id.seller_subscribe_button);
                mSellerSubscribeButton.setOnClickListener(this);
            }

            public void bind() {
                MarketSellerPublic seller = mMarketSellerPublics.get(getAdapterPosition());
                mSellerName.setText(seller.getSellerData().getName());
                mSellerSubscribeCount.setText(seller.getSellerData().getSubscribersCountText());
                // The label follows the seller's subscription flag, which the subscribe callback
                // updates on this same seller object.
                mSellerSubscribeButton.setText(
                        seller.getSellerData().isSubscribed() ? "Вы подписаны" : "Подписаться");
                // A seller with a photo gets a circle-cropped image. Otherwise any pending Glide
                // load on this recycled view is cleared first, so it cannot later replace the
                // placeholder avatar.
                if (!TextUtils.isEmpty(seller.getSellerData().getPhotoUrl())) {
                    GlideApp.with(getContext())
                            .load(seller.getSellerData().getPhotoUrl())
                            .circleCrop()
                            .into(mSellerAvatar);
                } else {
                    GlideApp.with(getContext()).clear(mSellerAvatar);
                    mSellerAvatar.setImageResource(R.drawable.ic_empty_avatar);
                }
            }

            @Override
            public void onClick(View view) {

                // The seller is read at click time so it matches the row's current position.
                MarketSellerPublic marketSeller = mMarketSellerPublics.get(getAdapterPosition());

                if (view.getId() == R.id.seller_subscribe_button) {
                    // The logged action is the opposite of the current state: the unsubscribe
                    // label when already subscribed, the subscribe label otherwise.
                    Analytics.trackEventToYandex("Объявления", String.format(
                            "{\"Список продавцов\": {\"Нажата кнопка\":\"%s\"}}",
                            marketSeller.getSellerData().isSubscribed() ? "Отписаться" : "Подписаться"));

                    // A one-off listener is registered on each click. It removes itself on success
                    // or failure, so later requests on the shared subscribe controller do not call
                    // it again.
                    MarketSellerUserSubscribeController.getInstance()
                            .registerListener(new DataLoadListener() {
                                @Override
                                public void onStarted(BaseController model) {
                                    // Disabling the button while the request runs stops a second
                                    // tap from sending another request for the same row.
                                    if (isAdded()) mSellerSubscribeButton.setEnabled(false);
                                }

                                @Override
                                public void onSucceeded(BaseController model) {
                                    model.unregisterObserver(this);
                                    if (isAdded()) {
                                        // The result is the new subscribed flag, and storing it on
                                        // the seller keeps the label right when the row is rebound
                                        // after scrolling.
                                        boolean isSubscribed = (Boolean) model.getResult();
                                        marketSeller.getSellerData().setSubscribed(isSubscribed);
                                        mSellerSubscribeButton.setEnabled(true);
                                        mSellerSubscribeButton.setText(
                                                isSubscribed ? "Вы подписаны" : "Подписаться");
                                    }
                                }

                                @Override
                                public void onFailed(BaseController model) {
                                    model.unregisterObserver(this);
                                    if (isAdded()) {
                                        // On failure the button is re-enabled and the label is
                                        // left unchanged, so the row still shows the state from
                                        // before the tap.
                                        mSellerSubscribeButton.setEnabled(true);
                                        Toast.makeText(getContext(),
                                                "Не удалось подписаться на продавца",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .subscribeSeller(marketSeller.getFilter());
                } else {

                    Intent intent = new Intent();
                    // A Public seller opens the user profile screen with its filter. A Business
                    // seller opens the business profile with its urn as the profile id, plus its
                    // filter.
                    switch (marketSeller.getType()) {
                        case Public:
                            intent = new Intent(getActivity(), MarketSellerProfileActivity.class)
                                    .putExtra("args_market_seller_url", marketSeller.getFilter());
                            break;
                        case Business:
                            intent = new Intent(getActivity(), ProfileActivity.class)
                                    .putExtra("profile_id", marketSeller.getUrn())
                                    .putExtra("filter", marketSeller.getFilter());
                            break;
                    }
                    startActivity(intent);

                    // The navigation event is logged after startActivity is called.
                    Analytics.trackEventToYandex(
                            "Объявления",
                            "{\"Список продавцов\": \"Переход на детали продавца\"}");
                }
            }
        }
    }
}
