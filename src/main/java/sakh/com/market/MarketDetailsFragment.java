/*
 * Shows one classified ad by its id: a loading, content, error or age-check screen, then a grid of
 * similar ads below the content. On creation the fragment takes per-ad controllers. Once the
 * activity exists it registers as their observer and either requests the details or replays a
 * cached result. A successful load fills the image pager, text blocks, seller card and menu from
 * one MarketDetails object, which later click handlers read again. Edit, payment and menu actions
 * open other activities, and the edit and payment screens trigger a reload when they return
 * RESULT_OK. Observers are removed and controllers destroyed in onDestroy.
 */
package sakh.com.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.analytics.Analytics;
import sakh.com.contacts.ContactsMessengersDialog;
import sakh.com.contacts.ContactsPhonesDialog;
import sakh.com.contacts.MessengerContact;
import sakh.com.gallery.GalleryActivity;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.main.GlideApp;
import sakh.com.main.SakhApp;
import sakh.com.main.Section;
import sakh.com.market.addform.MarketAddFormActivity;
import sakh.com.market.payment.MarketPaymentActivity;
import sakh.com.market.questions.MarketQuestionsListActivity;
import sakh.com.market.sellers.business.ProfileActivity;
import sakh.com.market.sellers.users.MarketSellerProfileActivity;
import sakh.com.market.sellers.users.MarketSellerUserSubscribeController;
import sakh.com.messenger.MessengerActivity;
import sakh.com.payment.PaymentStepsActivity;
import sakh.com.reasons.ReasonsListActivity;
import sakh.com.reasons.ReasonsUrl;
import sakh.com.recyclers.RecyclerAdapterWithAdvert;
import sakh.com.recyclers.ViewListType;

/**
 * Listens to the details controller directly and to the edit and similar-ads controllers through
 * two inner listeners. The shared field mMarketDetails is null until the first successful load,
 * and most click handlers dereference it without a check.
 */
public class MarketDetailsFragment extends BaseFragment implements DataLoadListener {

    /**
     * Child indices of the ViewFlipper; they must match the order of the flipper's children in
     * fragment_market_details, or each state would show the wrong screen.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;
    private static final int ADULT_CHECK_LAYOUT = 3;

    /**
     * Number of similar ads asked for in one request, always starting at offset 0; the list is
     * never paged further from this fragment.
     */
    private static final int SIMILAR_ADS_COUNT = 20;
    private static final int ITEMS_VIEW_GRID_SPAN_COUNT = 2;
    /**
     * Bottom padding in dp for the details block, applied only when the ad has no images;
     * fillImagesSlides converts it to pixels.
     */
    private static final int BOTTOM_PADDING = 40;

    private FloatingActionButton mFavoriteButton;
    /**
     * Default shared preferences, used only to remember the "is_adult_yes" answer across ads and
     * app restarts.
     */
    private SharedPreferences mPreferences = null;
    /**
     * Re-read in onResume and checked by the subscribe, favorite, promote and message actions
     * before they call the server; when false they start the account flow instead.
     */
    private boolean mIsAuthorized = false;

    private ViewFlipper mFlipper;
    private TextView mTitle;
    private Toolbar mToolbar;

    private LinearLayout mImagesCountLayout;
    private ViewPager mViewPager;
    private TextView mImagesCount;

    private TextView mPrice;
    private TextView mOldPrice;
    private TextView mAdditionalMessage;

    private View mDescriptionLayout;
    private TextView mDescription;
    private TextView mDetailsLink;

    private TextView mCity;

    private LinearLayout mDetailsLayout;

    private LinearLayout mSimilarAdsLayout;
    private RecyclerView mSimilarAdsList;

    private LinearLayout mParamsLayout;
    private RecyclerView mAdsParamList;

    private LinearLayout mInfoLayout;
    private RecyclerView mInfoParamList;

    private LinearLayout mAllSellerAdsLayout;

    private LinearLayout mSellerInfoLayout;
    private ImageView mSellerAvatar;
    private TextView mSellerName;
    private TextView mSellerSubscribeCount;
    private Button mSellerSubscribeButton;

    private TextView mQuestionsStatus;
    private LinearLayout mQuestionsLayout;

    private Button mCallButton;
    private View mWriteMessageButton;
    private View mWriteMessageButtonAlternate;

    private TextView mErrorRequestText;
    private Button mRetryRequestButton;

    private View mButtonsLayout;
    private Button report_violation_button;
    private View report_violation_layout;

    private Button mYesAdultButton;
    private Button mNoAdultButton;

    /**
     * Kept as a field but only ever set to a GridLayoutManager when similar ads arrive.
     */
    private LinearLayoutManager mLayoutManager;

    /**
     * Id of the shown ad. It comes from the arguments on first creation and from saved state
     * afterwards, and it keys the controllers and every request URL built here.
     */
    private String mAdsId;

    private MarketDetailsController mMarketDetailsModel;
    private MarketListController mSimilarAdsListModel;
    private MarketEditAdsController mMarketEditAdsModel;

    /**
     * Last successful details result. It is replaced on every successful load and read later by
     * the menu, dialogs and click handlers.
     */
    private MarketDetails mMarketDetails;

    /**
     * Shared by removeAds and enableAds: any successful edit call closes the hosting activity, so
     * the user leaves the details screen after either deleting or switching the ad.
     */
    private final DataLoadListener mMarketEditAdsObservable = new DataLoadListener() {
        @Override
        public void onStarted(BaseController controller) {
        }

        @Override
        public void onSucceeded(BaseController controller) {
            // Callbacks can arrive after the fragment is detached; without this guard
            // getActivity() would be null here.
            if (isAdded()) {
                getActivity().finish();
            }
        }

        @Override
        public void onFailed(BaseController controller) {
            if (isAdded()) {
                // Shows the controller's own error text; the fragment stays open so the user can
                // try again.
                BaseActivity.showAlert(mMarketEditAdsModel.getErrorMessage(), "Ошибка", getActivity());
            }
        }
    };

    /**
     * Fills the similar-ads grid when that list loads and hides the whole section when the load
     * fails or returns nothing.
     */
    private final DataLoadListener mSimilarAdsObservable = new DataLoadListener() {
        @Override
        public void onStarted(BaseController controller) {
        }

        @Override
        public void onSucceeded(BaseController controller) {
            if (isAdded()) {
                // The list controller's result is cast to a list of MarketListItem; a null or
                // empty list falls through to hiding the section.
                ArrayList<MarketListItem> data = (ArrayList<MarketListItem>) controller.getResult();
                if (data != null && data.size() > 0) {
                    // A fresh adapter and layout manager are built on every success, so a retry or
                    // reload replaces the grid rather than appending to it.
                    final SimilarAdsListAdapter similarAdsListAdapter = new SimilarAdsListAdapter(getContext(), ViewListType.ITEMS_VIEW_GRID);
                    similarAdsListAdapter.addItems(data);
                    mLayoutManager = new GridLayoutManager(getActivity(), ITEMS_VIEW_GRID_SPAN_COUNT);
                    ((GridLayoutManager) mLayoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        // Advert, header and footer rows fill both columns; each ordinary ad takes
                        // one. With a span count of 2, a native advert at position 4 returns 2 and
                        // starts its own row, while ads at positions 5 and 6 share the next row.
                        @Override
                        public int getSpanSize(int position) {
                            // These view types take the full row width
                            switch (similarAdsListAdapter.getItemViewType(position)) {
                                case RecyclerAdapterWithAdvert.ITEM_ADVERT_NATIVE:
                                case RecyclerAdapterWithAdvert.HEADER:
                                case RecyclerAdapterWithAdvert.FOOTER_LOAD:
                                case RecyclerAdapterWithAdvert.FOOTER_ERROR:
                                    return ITEMS_VIEW_GRID_SPAN_COUNT;
                                default:
                                    return 1;
                            }
                        }
                    });
                    mSimilarAdsList.setLayoutManager(mLayoutManager);
                    mSimilarAdsList.setAdapter(similarAdsListAdapter);
                } else {
                    mSimilarAdsLayout.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onFailed(BaseController controller) {
            if (isAdded()) {
                mSimilarAdsLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Factory that stores the ad id under "ads_id"; onCreate reads it back from there, so the
     * fragment must be created through this method.
     */
    public static MarketDetailsFragment newInstance(String adsId) {
        MarketDetailsFragment fragment = new MarketDetailsFragment();
        Bundle args = new Bundle();
        args.putString("ads_id", adsId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Logs one view event each time the fragment is created, including re-creation after a
        // configuration change.
        Analytics.trackEventToYandex("Объявления", "{\"Детали объявления\": \"Просмотр\"}");

        // After a restore the id comes from onSaveInstanceState instead of the arguments; both use
        // the same "ads_id" key.
        if (savedInstanceState == null) {
            mAdsId = getArguments().getString("ads_id");
        } else {
            mAdsId = savedInstanceState.getString("ads_id");
        }

        // Each controller is looked up by a key built from the ad id. The boolean is true only on
        // a fresh start and false when recreated from saved state. The similar-ads key is the same
        // "similarAds/<id>" string later passed as the list URL.
        mSimilarAdsListModel = MarketListController.getInstance(String.format("similarAds/%s", mAdsId), savedInstanceState == null);
        mMarketDetailsModel = MarketDetailsController.getInstance(mAdsId, savedInstanceState == null);
        mMarketEditAdsModel = MarketEditAdsController.getInstance(savedInstanceState == null);
    }

    /**
     * Runs after onCreateView, so mToolbar is already bound when it is handed to the activity; the
     * host must be a BaseActivity or these casts fail.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);

        // Observers are registered before any request is started here, so the onStarted and result
        // callbacks of these requests reach the fragment.
        mMarketDetailsModel.registerObserver(this);
        mMarketEditAdsModel.registerObserver(mMarketEditAdsObservable);
        mSimilarAdsListModel.registerObserver(mSimilarAdsObservable);

        // With no cached result a network request starts and the flipper moves to the wait screen
        // through onStarted. Otherwise the stored result is replayed synchronously through
        // onSucceeded, which avoids a second download after rotation.
        if (mMarketDetailsModel.getResult() == null) {
            mMarketDetailsModel.getMarketDetails(mAdsId);
        } else {
            onSucceeded(mMarketDetailsModel);
        }

        // Similar ads are always requested again, even when the details came from the cache.
        mSimilarAdsListModel.getMarketList(0, SIMILAR_ADS_COUNT, String.format("similarAds/%s", mAdsId), "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume so that an account added while the fragment was paused, for
        // example through the account flow started from a button here, takes effect at once.
        mIsAuthorized = SakhApp.isAccountExists();
        if (mMarketDetails != null) {
            // Share data is pushed again on resume because the base fragment's share target may
            // have been replaced while another screen was in front.
            setShareData(mMarketDetails.getShareData());
        }
    }

    /**
     * Each observer is removed before its controller is destroyed, so no callback can reach a
     * fragment that is going away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mMarketDetailsModel.unregisterObserver(this);
        mMarketEditAdsModel.unregisterObserver(mMarketEditAdsObservable);
        mSimilarAdsListModel.unregisterObserver(mSimilarAdsObservable);
        mMarketDetailsModel.destroy();
        mSimilarAdsListModel.destroy();
        mMarketEditAdsModel.destroy();
    }

    /**
     * Inflates the menu every time options are invalidated. Before details load, items keep the
     * visibility set in the menu resource; onSucceeded calls invalidateOptionsMenu so these rules
     * run with data.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.market_details_menu, menu);

        if (mMarketDetails != null) {
            // Owners cannot report their own ad; only editable ads get edit and delete.
            menu.findItem(R.id.report_violation).setVisible(!mMarketDetails.isSeller());
            menu.findItem(R.id.edit).setVisible(mMarketDetails.isEditable());
            menu.findItem(R.id.delete).setVisible(mMarketDetails.isEditable());
            menu.findItem(R.id.promote).setVisible(mMarketDetails.getStatus() == MarketDetailsStatus.ACTIVE);
            // The switch item is shown only to the seller and only for the ACTIVE, SUSPENDED or
            // ARCHIVE status. For example, a seller's ad in NEED_PAY shows the payment item but
            // not the switch.
            menu.findItem(R.id.enable_disable).setVisible(mMarketDetails.isSeller() && (mMarketDetails.getStatus() == MarketDetailsStatus.ACTIVE || mMarketDetails.getStatus() == MarketDetailsStatus.SUSPENDED || mMarketDetails.getStatus() == MarketDetailsStatus.ARCHIVE));
            menu.findItem(R.id.payment).setVisible(mMarketDetails.getStatus() == MarketDetailsStatus.NEED_PAY);

            // Only the title changes here: ACTIVE offers to turn the ad off, while ARCHIVE and
            // SUSPENDED offer to turn it on. The dialog in enableAds chooses its action from
            // isEnabled(), not from this status.
            switch (mMarketDetails.getStatus()) {
                case MarketDetailsStatus.ARCHIVE:
                    menu.findItem(R.id.enable_disable).setTitle("Включить объявление");
                    break;
                case MarketDetailsStatus.ACTIVE:
                    menu.findItem(R.id.enable_disable).setTitle("Выключить объявление");
                    break;
                case MarketDetailsStatus.SUSPENDED:
                    menu.findItem(R.id.enable_disable).setTitle("Включить объявление");
                    break;
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.edit:
                // The edit form gets the ad id appended to the edit-form URL; a RESULT_OK from it
                // triggers a details reload in onActivityResult.
                Intent intent = new Intent(getActivity(), MarketAddFormActivity.class)
                        .putExtra("title_activity", "Редактирование объявления")
                        .putExtra("form_url", MarketAddFormActivity.MARKET_EDIT_FORM_URL + mAdsId);
                startActivityForResult(intent, MarketAddFormActivity.REQUEST_EDIT_FORM);

                Analytics.trackEventToYandex("Объявления",
                        "{\"Детали объявления\": {\"Нажата кнопка\":\"Редактировать\"}}");
                break;
            case R.id.delete:
                removeAds();
                break;
            case R.id.report_violation:
                sendReason();
                break;
            case R.id.promote:
                // Promotion needs an account; without one the account flow starts and nothing is
                // paid until the user taps again.
                if (mIsAuthorized) {
                    intent = new Intent(getContext(), PaymentStepsActivity.class)
                            .putExtra("title_activity", "Оплата объявления")
                            .putExtra("payment_url", String.format("/payment/form/market/ad/%s", mAdsId))
                            .putExtra("app_section", Section.Market.toString());
                    startActivityForResult(intent, PaymentStepsActivity.PAYMENT_REQUEST);

                    Analytics.trackEventToYandex("Объявления",
                            "{\"Детали объявления\": {\"Нажата кнопка\":\"Рекламировать\"}}");
                } else {
                    ((BaseActivity) getActivity()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS");
                }
                break;
            case R.id.enable_disable:
                enableAds();
                break;
            case R.id.payment:
                intent = new Intent(getActivity(), MarketPaymentActivity.class)
                        .putExtra("title_activity", "Оплата объявления")
                        .putExtra("form_url", MarketPaymentActivity.MARKET_PAYMENT_FORM_URL + mAdsId);
                startActivityForResult(intent, 6975);

                Analytics.trackEventToYandex("Объявления",
                        "{\"Детали объявления\": {\"Нажата кнопка\":\"Оплатить\"}}");
                break;
        }

        // Marks the hosting activity's result as OK for any selected item, including items that
        // are not handled in the switch above.
        getActivity().setResult(Activity.RESULT_OK);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation, then sends "off" for an enabled ad and "on" for a disabled one.
     * isEnabled() is read again when "Yes" is tapped, and on success the edit observer finishes
     * the activity.
     */
    private void enableAds() {
        Analytics.trackEventToYandex("Объявления", String.format(
                "{\"Детали объявления\": {\"Нажата кнопка\":\"%s\"}}",
                mMarketDetails.isEnabled() ? "Выключить" : "Включить"));

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("Внимание");
        dialog.setMessage(mMarketDetails.isEnabled() ? "Выключить объявление?" : "Включить объявление?");
        dialog.setPositiveButton("Да", (dialog1, which) -> mMarketEditAdsModel.editAds(mMarketDetails.isEnabled() ? "off" : "on", mAdsId));
        dialog.setNegativeButton("Нет", null);
        dialog.show();
    }

    /**
     * Deletion happens only after the confirmation dialog, through the same edit controller whose
     * success callback closes the screen.
     */
    private void removeAds() {
        Analytics.trackEventToYandex("Объявления",
                "{\"Детали объявления\": {\"Нажата кнопка\":\"Удалить\"}}");

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("Внимание");
        dialog.setMessage("Удалить объявление?");
        dialog.setPositiveButton("Да", (dialog1, which) -> mMarketEditAdsModel.removeAds(mAdsId));
        dialog.setNegativeButton("Нет", null);
        dialog.show();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the id so onCreate can rebuild the controller keys after process or configuration
        // recreation.
        outState.putString("ads_id", mAdsId);
    }

    /**
     * Only a successful edit or promotion payment reloads the details. Other request codes and
     * cancelled results leave the shown data as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case MarketAddFormActivity.REQUEST_EDIT_FORM:
                case PaymentStepsActivity.PAYMENT_REQUEST:
                    mMarketDetailsModel.getMarketDetails(mAdsId);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the report screen for this ad with both the reasons list URL and the submit URL. It is
     * reachable from the menu item and from the button in the content.
     */
    private void sendReason() {
        Intent intent = new Intent(getContext(), ReasonsListActivity.class)
                .putExtra("offer_id", String.valueOf(mMarketDetails.getId()))
                .putExtra("url_reasons", ReasonsUrl.MARKET_REASONS_GET_URL)
                .putExtra("url_reasons_post", ReasonsUrl.MARKET_REASONS_POST_URL);

        startActivity(intent);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binds every view and attaches all click handlers before any data exists. The handlers
        // read mMarketDetails when clicked, not when attached.
        View view = inflater.inflate(R.layout.fragment_market_details, container, false);

        mFlipper = view.findViewById(R.id.flipper);
        mToolbar = view.findViewById(R.id.toolbar);
        mTitle = view.findViewById(R.id.details_title);
        mFavoriteButton = view.findViewById(R.id.add_to_favorite_button);
        mImagesCountLayout = view.findViewById(R.id.images_count_layout);
        mViewPager = view.findViewById(R.id.image_pager);
        mImagesCount = view.findViewById(R.id.images_count);
        mPrice = view.findViewById(R.id.details_price);
        mOldPrice = view.findViewById(R.id.details_price_old);
        mAdditionalMessage = view.findViewById(R.id.additional_message);
        mDescriptionLayout = view.findViewById(R.id.description_layout);
        mDescription = view.findViewById(R.id.description_text);
        mDetailsLink = view.findViewById(R.id.details_link);
        mCity = view.findViewById((R.id.details_city));
        mDetailsLayout = view.findViewById(R.id.details_layout);
        mSimilarAdsLayout = view.findViewById(R.id.similar_ads_layout);
        mSimilarAdsList = view.findViewById(R.id.similar_ads);
        // Turns off the similar-ads list's own nested scrolling.
        mSimilarAdsList.setNestedScrollingEnabled(false);
        mParamsLayout = view.findViewById(R.id.params_layout);
        mAdsParamList = view.findViewById(R.id.params_ads);
        mInfoLayout = view.findViewById(R.id.info_layout);
        mInfoParamList = view.findViewById(R.id.info_ads);
        mAllSellerAdsLayout = view.findViewById(R.id.all_seller_ads_layout);
        // Opens the ad list filtered by the seller's filter string taken from the loaded details.
        mAllSellerAdsLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), MarketListActivity.class);
            intent.putExtra("market_list_url", mMarketDetails.getSeller().getFilter());
            startActivity(intent);

            Analytics.trackEventToYandex("Объявления",
                    "{\"Детали объявления\": {\"Нажата кнопка\":\"Все объявления продавца\"}}");
        });
        mSellerInfoLayout = view.findViewById(R.id.seller_info);
        // Chooses the profile screen by seller type: Public sellers open the user profile with
        // their filter, and Business sellers open the business profile with urn and filter. Any
        // other type falls through to the empty Intent created first.
        mSellerInfoLayout.setOnClickListener(v -> {
            Intent intent = new Intent();

            switch (mMarketDetails.getSeller().getType()) {
                case Public:
                    intent = new Intent(getActivity(), MarketSellerProfileActivity.class)
                            .putExtra("args_market_seller_url", mMarketDetails.getSeller().getFilter());
                    break;
                case Business:
                    intent = new Intent(getActivity(), ProfileActivity.class)
                            .putExtra("profile_id", mMarketDetails.getSeller().getUrn())
                            .putExtra("filter", mMarketDetails.getSeller().getFilter());
                    break;
            }

            startActivity(intent);

            Analytics.trackEventToYandex("Объявления",
                    "{\"Детали объявления\": {\"Нажата кнопка\":\"Переход на страницу продавца\"}}");
        });
        mSellerAvatar = view.findViewById(R.id.seller_avatar);
        mSellerName = view.findViewById(R.id.seller_name);
        mSellerSubscribeCount = view.findViewById(R.id.seller_subscribe_count);
        mSellerSubscribeButton = view.findViewById(R.id.seller_subscribe_button);
        // Toggles the seller subscription. The analytics label is chosen from the current
        // subscribed flag before the request is sent.
        mSellerSubscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEventToYandex("Объявления", String.format(
                        "{\"Детали объявления\": {\"Нажата кнопка\":\"%s\"}}",
                        mMarketDetails.getSeller().getSellerData().isSubscribed() ? "Отписаться" : "Подписаться"));

                if (mIsAuthorized) {
                    // A new listener is registered on the shared subscribe controller for each
                    // click and removes itself on success or failure, so listeners do not build up
                    // between clicks.
                    MarketSellerUserSubscribeController.getInstance().registerListener(new DataLoadListener() {
                        @Override
                        public void onStarted(BaseController controller) {
                            if (isAdded()) {
                                // The button stays disabled while a request is running, which
                                // stops a second tap from sending a duplicate request.
                                mSellerSubscribeButton.setEnabled(false);
                            }
                        }

                        @Override
                        public void onSucceeded(BaseController controller) {
                            controller.unregisterObserver(this);

                            if (isAdded()) {
                                // The controller's result is the new subscribed state as a
                                // Boolean; it updates both the cached details and the button label
                                // so they stay in step.
                                boolean isSubscribed = (boolean) controller.getResult();
                                mMarketDetails.getSeller().getSellerData().setSubscribed(isSubscribed);
                                mSellerSubscribeButton.setEnabled(true);
                                mSellerSubscribeButton.setText(isSubscribed ? "Вы подписаны" : "Подписаться");
                            }
                        }

                        @Override
                        public void onFailed(BaseController controller) {
                            controller.unregisterObserver(this);
                            if (isAdded()) {
                                mSellerSubscribeButton.setEnabled(true);
                                Toast.makeText(getContext(), "Не удалось подписаться на продавца", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).subscribeSeller(mMarketDetails.getSeller().getFilter());
                } else {
                    ((BaseActivity) getActivity()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS");
                }
            }
        });
        mQuestionsStatus = view.findViewById(R.id.questions_status);
        mQuestionsLayout = view.findViewById(R.id.questions_layout);
        mQuestionsLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), MarketQuestionsListActivity.class)
                    .putExtra("ads_id", mMarketDetails.getId())
                    .putExtra("can_answer", mMarketDetails.isEditable())
                    .putExtra("title_activity", "Вопросы и ответы");
            startActivity(intent);

            Analytics.trackEventToYandex("Объявления",
                    "{\"Детали объявления\": {\"Нажата кнопка\":\"Вопросы и ответы\"}}");
        });
        // Sends a favorite request for the ad; the server answers whether it was added or removed,
        // so the same button both adds and removes.
        mFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEventToYandex("Объявления",
                        "{\"Детали объявления\": {\"Нажата кнопка\":\"Добавить в избранное\"}}");

                if (mIsAuthorized) {
                    // Without loaded details there is no ad id, so the tap does nothing.
                    if (mMarketDetails != null) {
                        MarketFavoritesController.getInstance().registerListener(new DataLoadListener() {
                            @Override
                            public void onStarted(BaseController controller) {
                                if (isAdded()) {
                                    mFavoriteButton.setEnabled(false);
                                }
                            }

                            @Override
                            public void onSucceeded(BaseController controller) {
                                controller.unregisterObserver(this);
                                if (isAdded()) {
                                    MarketFavoritesResponse.Data data = (MarketFavoritesResponse.Data) controller.getResult();
                                    if (data != null) {
                                        // The local favorite flag follows the server's reported
                                        // status, and the icon is then redrawn from that flag. Any
                                        // other status leaves the flag unchanged.
                                        switch (data.getStatus()) {
                                            case Added:
                                                mMarketDetails.setIsFavorite(true);
                                                break;
                                            case Removed:
                                                mMarketDetails.setIsFavorite(false);
                                                break;
                                        }
                                        mFavoriteButton.setImageResource(mMarketDetails.isFavorite() ? R.drawable.favorite_hart_enable : R.drawable.favorite_hart_disabled_gray);
                                    }
                                }
                                mFavoriteButton.setEnabled(true);
                            }

                            @Override
                            public void onFailed(BaseController controller) {
                                controller.unregisterObserver(this);
                                if (isAdded()) {
                                    mFavoriteButton.setEnabled(true);
                                    Toast.makeText(getContext(), "Ну удалось добавить в избранное.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).setFavorites(mMarketDetails.getId());
                    }
                } else {
                    ((BaseActivity) getActivity()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS");
                }
            }
        });
        mCallButton = view.findViewById(R.id.call_button);
        // Opens a dialog listing the ad's phone contacts from the loaded details.
        mCallButton.setOnClickListener(v -> ContactsPhonesDialog
                .newInstance(mMarketDetails.getContacts().getPhoneContacts())
                .show(getChildFragmentManager(), "ContactsPhonesDialog"));
        mWriteMessageButton = view.findViewById(R.id.write_message_button);
        mWriteMessageButton.setOnClickListener(v -> {
            if (mIsAuthorized) {
                // Opens the first chat contact. fillDetails hides this button when the contacts
                // report no messenger chat, so the list is expected to hold at least one entry
                // when it is tapped.
                ArrayList<MessengerContact> messengerContacts = mMarketDetails.getContacts().getMessengerContactsByType(MessengerContact.Type.Chat);
                Intent intent = new Intent(getContext(), MessengerActivity.class)
                        .putExtra("messenger_url", messengerContacts.get(0).getUrl());
                startActivity(intent);
            } else {
                ((BaseActivity) getActivity()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS");
            }
        });
        mWriteMessageButtonAlternate = view.findViewById(R.id.button_write_massage_alternate);
        // Offers every messenger contact in a dialog rather than going straight to chat.
        mWriteMessageButtonAlternate.setOnClickListener(v -> ContactsMessengersDialog
                .newInstance(mMarketDetails.getContacts().getMessengerContacts())
                .show(getChildFragmentManager(), "ContactsMessengersDialog"));
        mErrorRequestText = view.findViewById(R.id.error_text);
        mRetryRequestButton = view.findViewById(R.id.retry_button);
        // Retrying goes through the same controller call, so onStarted switches back to the wait
        // screen.
        mRetryRequestButton.setOnClickListener(v -> mMarketDetailsModel.getMarketDetails(mAdsId));
        mButtonsLayout = view.findViewById(R.id.buttons_layout);
        report_violation_layout = view.findViewById(R.id.report_violation_layout);
        report_violation_button = view.findViewById(R.id.report_violation_button);
        report_violation_button.setOnClickListener(v -> sendReason());
        mYesAdultButton = view.findViewById(R.id.yes_adult);
        // A "yes" is saved globally, so any later adult ad is shown without asking again.
        mYesAdultButton.setOnClickListener(v -> {
            mFlipper.setDisplayedChild(CONTENT_LAYOUT);
            mPreferences.edit().putBoolean("is_adult_yes", true).apply();
        });

        mNoAdultButton = view.findViewById(R.id.no_adult);
        // A "no" closes the whole activity rather than only leaving the check screen.
        mNoAdultButton.setOnClickListener(v -> {
            getActivity().finish();
        });

        // Needed so the fragment's onCreateOptionsMenu and onOptionsItemSelected are called at
        // all.
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Sets up the image pager and the "current/total" counter. The counter is visible only when
     * there is more than one image. With no images, the details block gets extra bottom padding
     * instead.
     */
    private void fillImagesSlides(MarketDetails marketDetails) {
        if (marketDetails.getImagesUrl() != null && marketDetails.getImagesUrl().size() > 0) {
            mImagesCountLayout.setVisibility(marketDetails.getImagesUrl().size() > 1 ? View.VISIBLE : View.GONE);
            if (marketDetails.getImagesUrl().size() > 1) {
                // Example: with 3 images the counter starts at "1/3" and shows "3/3" when the user
                // swipes to page index 2.
                mImagesCount.setText(String.format("1/%s", marketDetails.getImagesUrl().size()));
            } else {
                mImagesCount.setText("1");
            }
            mViewPager.setAdapter(new ImagePagerAdapter(marketDetails));
            // The counter uses position + 1 because pager positions start at 0.
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    mImagesCount.setText(String.format("%s/%s", position + 1, marketDetails.getImagesUrl().size()));

                    Analytics.trackEventToYandex("Объявления", "{\"Детали объявления\": \"Листание фото\"}");
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Clears any padding left from an earlier load that had no images.
            mDetailsLayout.setPadding(0, 0, 0, 0);
        } else {
            mImagesCountLayout.setVisibility(View.GONE);

            // Converts dp to pixels with rounding: 40 dp at a density of 2.0 gives (int)(80 + 0.5)
            // = 80 px, and at 1.5 it gives (int)(60.5) = 60 px.
            float density = getResources().getDisplayMetrics().density;
            int padding = (int) (BOTTOM_PADDING * density + 0.5f);
            mDetailsLayout.setPadding(0, 0, 0, padding);
        }
    }

    /**
     * Copies each part of the details into its view and hides blocks that have no data. Every
     * branch sets visibility both ways, so a reload after an edit can also show blocks again.
     */
    private void fillDetails(MarketDetails details) {
        // The direct chat button shows only when a chat contact exists, and the alternate
        // messenger button hides only when chat is the only messenger contact.
        mWriteMessageButton.setVisibility(details.getContacts().hasMessengerChat() ? View.VISIBLE : View.GONE);
        mWriteMessageButtonAlternate.setVisibility(details.getContacts().hasMessengerChatOnly() ? View.GONE : View.VISIBLE);
        mFavoriteButton.setImageResource(details.isFavorite() ? R.drawable.favorite_hart_enable : R.drawable.favorite_hart_disabled_gray);
        mTitle.setText(details.getTitle());

        if (!TextUtils.isEmpty(details.getCity())) {
            mCity.setVisibility(View.VISIBLE);
            mCity.setText(details.getCity());
        } else {
            mCity.setVisibility(View.GONE);
        }

        // A price of exactly "0" is treated the same as a missing price and hidden, so free or
        // unpriced ads show no price line.
        if (TextUtils.isEmpty(details.getPrice()) || details.getPrice().equals("0")) {
            mPrice.setVisibility(View.GONE);
        } else {
            mPrice.setVisibility(View.VISIBLE);
            mPrice.setText(details.getPrice() + " ₽");
        }

        if (!TextUtils.isEmpty(details.getOldPrice())) {
            mOldPrice.setVisibility(View.VISIBLE);
            mOldPrice.setText(details.getOldPrice() + " ₽");
            // The old price is drawn struck through; the flag is OR-ed in, so the other paint
            // flags are kept.
            mOldPrice.setPaintFlags(mOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            mOldPrice.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(details.getInfoMessage())) {
            mAdditionalMessage.setVisibility(View.VISIBLE);
            // From API 24 (Android N) the flag-taking Html.fromHtml is used, and the one-argument
            // form is used below that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mAdditionalMessage.setText(Html.fromHtml(details.getInfoMessage(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                mAdditionalMessage.setText(Html.fromHtml(details.getInfoMessage()));
            }
        } else {
            mAdditionalMessage.setVisibility(View.GONE);
        }

        // The description block hides only when both the text and the link are empty. Otherwise
        // each inner view is shown or hidden on its own.
        if (TextUtils.isEmpty(details.getDescription()) && TextUtils.isEmpty(details.getLink())) {
            mDescriptionLayout.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(details.getDescription())) {
                mDescriptionLayout.setVisibility(View.VISIBLE);
                mDescription.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mDescription.setText(Html.fromHtml(details.getDescription(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    mDescription.setText(Html.fromHtml(details.getDescription()));
                }
            } else {
                mDescription.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(details.getLink())) {
                mDescriptionLayout.setVisibility(View.VISIBLE);
                mDetailsLink.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mDetailsLink.setText(Html.fromHtml(details.getLink(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    mDetailsLink.setText(Html.fromHtml(details.getLink()));
                }
            } else {
                mDetailsLink.setVisibility(View.GONE);
            }
        }

        // The parameter list gets a new layout manager and adapter each time it is filled; a null
        // or empty list hides the section.
        if (details.getMarketDetailsParams() != null && details.getMarketDetailsParams().size() > 0) {
            mParamsLayout.setVisibility(View.VISIBLE);
            mAdsParamList.setLayoutManager(new LinearLayoutManager(getContext()));
            mAdsParamList.setAdapter(new AdsInfoListAdapter(details.getMarketDetailsParams()));

        } else {
            mParamsLayout.setVisibility(View.GONE);
        }

        // Info parameters use the same adapter type as the ad parameters but their own list and
        // section.
        if (details.getMarketInfoParams() != null && details.getMarketInfoParams().size() > 0) {
            mInfoLayout.setVisibility(View.VISIBLE);
            mInfoParamList.setLayoutManager(new LinearLayoutManager(getContext()));
            mInfoParamList.setAdapter(new AdsInfoListAdapter(details.getMarketInfoParams()));
        } else {
            mInfoLayout.setVisibility(View.GONE);
        }

        // A Hidden seller hides only the seller card. Public and Business sellers hide the "all
        // seller ads" row and fill the card, which is hidden only when there is no seller data.
        // With no seller at all, both are hidden.
        if (details.getSeller() != null) {
            switch (details.getSeller().getType()) {
                case Hidden:
                    mSellerInfoLayout.setVisibility(View.GONE);
                    break;
                case Public:
                case Business:
                    mAllSellerAdsLayout.setVisibility(View.GONE);

                    if (details.getSeller().getSellerData() != null) {
                        mSellerName.setText(details.getSeller().getSellerData().getName());
                        mSellerSubscribeCount.setText(details.getSeller().getSellerData().getSubscribersCountText());
                        mSellerSubscribeButton.setText(details.getSeller().getSellerData().isSubscribed() ? "Вы подписаны" : "Подписаться");

                        // The avatar loads only when a photo URL exists and is cropped to a
                        // circle; otherwise the image view keeps whatever it already shows.
                        if (!TextUtils.isEmpty(details.getSeller().getSellerData().getPhotoUrl())) {
                            GlideApp.with(getContext())
                                    .load(details.getSeller().getSellerData().getPhotoUrl())
                                    .circleCrop()
                                    .into(mSellerAvatar);
                        }
                    } else {
                        mSellerInfoLayout.setVisibility(View.GONE);
                    }
                    break;
            }
        } else {
            mAllSellerAdsLayout.setVisibility(View.GONE);
            mSellerInfoLayout.setVisibility(View.GONE);
        }

        // With comments allowed, the row shows the question count, for example "(5)" for five
        // questions; otherwise the row is hidden.
        if (details.isAllowComments()) {
            mQuestionsStatus.setText(String.format("Вопросы и ответы (%s)", details.getQuestionCount()));
        } else {
            mQuestionsLayout.setVisibility(View.GONE);
        }

        // The contact buttons show for any active ad and for ads the user can edit, whatever their
        // status.
        if (details.getStatus() == MarketDetailsStatus.ACTIVE || details.isEditable()) {
            mButtonsLayout.setVisibility(View.VISIBLE);
        } else {
            mButtonsLayout.setVisibility(View.GONE);
        }

        // The report-violation row is hidden on ads the user can edit.
        report_violation_layout.setVisibility(details.isEditable() ? View.GONE : View.VISIBLE);
    }

    /**
     * Called when the details request starts, from the first load, a retry or a reload after edit
     * or payment; it always returns to the wait screen.
     */
    @Override
    public void onStarted(BaseController controller) {
        if (isAdded()) {
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    /**
     * Reads the result from the details controller rather than the passed controller; it also runs
     * directly from onActivityCreated when a cached result exists.
     */
    @Override
    public void onSucceeded(BaseController controller) {
        if (isAdded()) {
            mMarketDetails = (MarketDetails) mMarketDetailsModel.getResult();
            if (mMarketDetails != null) {
                fillImagesSlides(mMarketDetails);
                fillDetails(mMarketDetails);
                // Rebuilds the options menu so the visibility rules see the newly loaded status
                // and flags.
                getActivity().invalidateOptionsMenu();
                setShareData(mMarketDetails.getShareData());

                mMarketDetails.isAdult();
                // Adult content goes to the age-check screen unless the user already answered yes
                // once; the content is filled first, so confirming only has to flip the view.
                if (mMarketDetails.isAdult() && !mPreferences.getBoolean("is_adult_yes", false)) {
                    mFlipper.setDisplayedChild(ADULT_CHECK_LAYOUT);
                } else {
                    mFlipper.setDisplayedChild(CONTENT_LAYOUT);
                }
            } else {
                // A success with no details object is shown as an error screen with a fixed
                // message and the retry button.
                mErrorRequestText.setText("Не удалось получить данные. Повторите запрос позже.");
                mFlipper.setDisplayedChild(ERROR_LAYOUT);
            }
        }
    }

    /**
     * Shows the controller's error message on the error screen; retrying calls the details request
     * again.
     */
    @Override
    public void onFailed(BaseController controller) {
        if (isAdded()) {
            mErrorRequestText.setText(controller.getErrorMessage());
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }

    /**
     * Shows name and value pairs for the ad's parameters. It holds the list it was given and never
     * changes it, so the item count is fixed for the adapter's life.
     */
    public static class AdsInfoListAdapter extends RecyclerView.Adapter<AdsInfoListAdapter.ItemParamViewHolder> {

        private final ArrayList<MarketDetailsParams> mParams;

        public AdsInfoListAdapter(ArrayList<MarketDetailsParams> params) {
            mParams = params;
        }

        @NonNull
        @Override
        public ItemParamViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemParamViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_market_param, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemParamViewHolder holder, int position) {
            holder.bind(mParams.get(position));
        }

        @Override
        public int getItemCount() {
            return mParams.size();
        }

        /**
         * Holds the name and value text views of one parameter row so binding does not look them
         * up again.
         */
        class ItemParamViewHolder extends RecyclerView.ViewHolder {

            private final TextView mParamName;
            private final TextView mParamValue;

            public ItemParamViewHolder(View view) {
                super(view);
                mParamName = view.findViewById(R.id.param_name);
                mParamValue = view.findViewById(R.id.param_value);
            }

            public void bind(MarketDetailsParams marketDetailsParams) {
                mParamName.setText(marketDetailsParams.getName());
                mParamValue.setText(marketDetailsParams.getValue());
            }
        }
    }


    /**
     * Inner class, so it uses the fragment's fields and methods, which is needed to retry the list
     * request and to start activities.
     */
    public class SimilarAdsListAdapter extends MarketAdsListAdapter {

        public SimilarAdsListAdapter(Context context, ViewListType viewType) {
            super(context, viewType);
        }

        /**
         * Removes the error footer, then requests the same first page again; the similar-ads
         * observer then builds a new adapter.
         */
        @Override
        public void onTryAgainClick() {
            removeFooterError();
            mSimilarAdsListModel.getMarketList(0, SIMILAR_ADS_COUNT, String.format("similarAds/%s", mAdsId), "");
        }

        /**
         * Opens another details screen for the tapped ad, which gets its own fragment and
         * controllers keyed by that ad's id.
         */
        @Override
        public void onItemClick(MarketListItem data) {
            Intent intent = new Intent(getActivity(), MarketDetailsActivity.class);
            intent.putExtra("ads_id", data.getId());
            startActivity(intent);

            Analytics.trackEventToYandex("Объявления", "{\"Детали объявления\": \"Переход на похожее объявление\"}");
        }

        @Override
        public void onSubscribeClick() {
        }
    }

    /**
     * Builds one ImageView per image URL of the details it was given. A tap opens the gallery at
     * that image's index.
     */
    class ImagePagerAdapter extends PagerAdapter {

        private final MarketDetails marketDetails;

        public ImagePagerAdapter(MarketDetails marketDetails) {
            this.marketDetails = marketDetails;
        }

        @Override
        public int getCount() {
            // A null URL list counts as zero pages, though fillImagesSlides attaches this adapter
            // only when the list has at least one entry.
            return marketDetails.getImagesUrl() != null ? marketDetails.getImagesUrl().size() : 0;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            // The gallery gets the whole URL list plus the tapped index, so it can open on the
            // same image.
            imageView.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), GalleryActivity.class);
                intent.putExtra("images_url", marketDetails.getImagesUrl());
                intent.putExtra("select_image_index", position);
                startActivity(intent);

                Analytics.trackEventToYandex("Объявления", "{\"Детали объявления\": \"Просмотр фото\"}");
            });
            // The page view must be added to the container here and returned as the key object;
            // isViewFromObject depends on the key being the view itself.
            container.addView(imageView, 0);

            // Shows a placeholder until Glide loads the image, which is then center-cropped to
            // fill the page.
            GlideApp.with(getContext())
                    .load(marketDetails.getImagesUrl().get(position))
                    .placeholder(R.drawable.image_loader_placeholder)
                    .apply(RequestOptions.centerCropTransform())
                    .into(imageView);

            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the page view that instantiateItem added; the returned object is that view.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // True only for the same view instance, because instantiateItem returns the ImageView
            // itself as the page key.
            return view == object;
        }
    }
}
