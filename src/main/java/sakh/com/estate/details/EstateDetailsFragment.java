/*
 * Shows one real-estate ad's details screen. It reads the ad id from the fragment arguments or the
 * saved state, asks a shared details controller to load it, and fills the views when that
 * controller calls back into this fragment as a DataLoadListener. A ViewFlipper switches between
 * the waiting, content and error layouts depending on which callback arrives. A second controller
 * handles enabling, disabling and deleting the ad; its own listener either reloads the details or
 * finishes the activity with a removal result. The options menu, contact buttons, favorites toggle
 * and image pager all read the details object from the last successful load.
 */
package sakh.com.estate.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivario.app.R;

import java.net.URLEncoder;
import java.util.ArrayList;

import sakh.com.addform.FormStepActivity;
import sakh.com.addform_new.BaseAddFormActivity;
import sakh.com.analytics.Analytics;
import sakh.com.contacts.ContactsMessengersDialog;
import sakh.com.contacts.ContactsPhonesDialog;
import sakh.com.contacts.MessengerContact;
import sakh.com.estate.addform.EstateAddFormActivity;
import sakh.com.estate.ads_list.EstateFavoritesController;
import sakh.com.gallery.GalleryActivity;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.main.GlideApp;
import sakh.com.main.PhoneAction;
import sakh.com.main.SakhApp;
import sakh.com.main.Section;
import sakh.com.map.MapsActivity;
import sakh.com.messenger.MessengerActivity;
import sakh.com.payment.PaymentStepsActivity;
import sakh.com.reasons.ReasonsListActivity;
import sakh.com.reasons.ReasonsUrl;

public class EstateDetailsFragment extends BaseFragment implements DataLoadListener, EstateContactDialog.OnPhoneActionListener {

    /**
     * Key used three ways: for the fragment argument, for the saved-state entry, and for the ad id
     * put into the result intent after a deletion.
     */
    private static final String ADS_ID = "ads_id";

    /**
     * These are passed to mFlipper.setDisplayedChild, so each value is the index of a child of the
     * flipper.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    /**
     * Applied to the bottom of detailsLayout only when the ad has no images; fillImagesSlides
     * converts it to pixels.
     */
    private static final int BOTTOM_PADDING = 75; //dp

    public static final String IS_REMOVE_ACTION = "is_remove_ads"; //remove ads directly after close details
    /**
     * Set when the user confirms deletion, so that the edit controller's success callback finishes
     * the activity instead of reloading. It is cleared again if the request fails.
     */
    private boolean isRemoveAdsAction;

    private Toolbar mToolbar;
    private ViewFlipper mFlipper;
    private TextView mTitle;
    private ImageView mIsPaid;
    private TextView mDesc;
    private View mAddressLayout;
    private TextView mAddress;
    private TextView mPrice;
    private TextView mWarningText;

    /**
     * Two parameter lists, each inside its own layout; the layout is hidden when its list is null
     * or empty.
     */
    private RecyclerView params_ads;
    private LinearLayout params_layout;
    private RecyclerView info_ads;
    private LinearLayout info_layout;

    private View mCallButton;
    private View mWriteMessageButton;
    private View mWriteMessageButtonAlternate;

    private LinearLayout detailsLayout;

    private LinearLayout imagesCountLayout;
    private ViewPager imagePager;
    private TextView imagesCount;

    private TextView mErrorRequestText;
    private Button mRetryRequestButton;
    private FloatingActionButton addToFavoriteButton;

    /**
     * Comes from the arguments on first creation and from the saved bundle after recreation.
     */
    private String mAdsId;
    /**
     * Re-read in onResume and checked only by the write-message button; the favorite button
     * queries the account directly.
     */
    private boolean mIsAuthorized = false;

    /**
     * Loads the ad; this fragment observes it, so its callbacks are onStarted, onSucceeded and
     * onFailed below.
     */
    private EstateDetailsController mEstateDetailsModel;
    /**
     * Sends enable, disable and delete requests; it is observed by mEstateEditAdsObservable, not
     * by the fragment.
     */
    private EstateEditAdsController mEstateEditAdsModel;

    /**
     * The last loaded details, assigned in onSucceeded and read by every click handler and by the
     * menu.
     */
    private EstateDetails mEstateDetails;

    //-- factory

    public static EstateDetailsFragment newInstance(String adsId) {
        // Stores the id under ADS_ID; onCreate reads it back when there is no saved state.
        EstateDetailsFragment fragment = new EstateDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ADS_ID, adsId);
        fragment.setArguments(args);
        return fragment;
    }

    //-- LifeCycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.trackEventToYandex("Недвижимость", "{\"Детали объявления\": \"Просмотр\"}");


        // After recreation the arguments are not used; the id written by onSaveInstanceState is
        // used instead.
        if (savedInstanceState == null) {
            mAdsId = getArguments().getString(ADS_ID);
        } else {
            mAdsId = savedInstanceState.getString(ADS_ID);
        }

        // The flag is true only on a fresh start, when there is no saved state. Registering right
        // after getting the controller routes its load callbacks to this fragment.
        mEstateDetailsModel = EstateDetailsController.getInstance(savedInstanceState == null);
        mEstateDetailsModel.registerObserver(this);

        // The edit controller gets the separate listener, so its success and failure never run the
        // details-rendering code.
        mEstateEditAdsModel = EstateEditAdsController.getInstance();
        mEstateEditAdsModel.registerObserver(mEstateEditAdsObservable);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);

        // With no stored result a load starts. Otherwise the existing result is rendered at once
        // through the same success path, for example after a rotation.
        if (mEstateDetailsModel.getResult() == null) {
            mEstateDetailsModel.getEstateDetails(mAdsId);
        } else {
            onSucceeded(mEstateDetailsModel);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both listeners are unregistered and both controllers destroyed, matching the
        // registrations made in onCreate.
        mEstateDetailsModel.unregisterObserver(this);
        mEstateDetailsModel.destroy();

        mEstateEditAdsModel.unregisterObserver(mEstateEditAdsObservable);
        mEstateEditAdsModel.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so a sign-in completed through addNewAccount takes effect when
        // the user comes back.
        mIsAuthorized = SakhApp.isAccountExists();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in the else branch of onCreate when the fragment is recreated.
        outState.putString(ADS_ID, mAdsId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_estate_details, container, false);
        mToolbar = view.findViewById(R.id.toolbar);
        mFlipper = view.findViewById(R.id.flipper);
        mTitle = view.findViewById(R.id.details_title);
        mIsPaid = view.findViewById(R.id.ads_paid);
        mDesc = view.findViewById(R.id.description_text);
        mAddressLayout = view.findViewById(R.id.address_layout);
        mAddress = view.findViewById(R.id.details_address);
        mPrice = view.findViewById(R.id.details_price);
        mWarningText = view.findViewById(R.id.warning_text);

        params_layout = view.findViewById(R.id.params_layout);
        params_ads = view.findViewById(R.id.params_ads);

        info_layout = view.findViewById(R.id.info_layout);
        info_ads = view.findViewById(R.id.info_ads);

        detailsLayout = view.findViewById(R.id.details_layout);

        imagesCountLayout = view.findViewById(R.id.images_count_layout);
        imagePager = view.findViewById(R.id.image_pager);
        imagesCount = view.findViewById(R.id.images_count);

        mErrorRequestText = view.findViewById(R.id.error_text);
        mRetryRequestButton = view.findViewById(R.id.retry_button);
        // Retries with the same id; the controller's onStarted callback flips back to the waiting
        // layout.
        mRetryRequestButton.setOnClickListener(v -> mEstateDetailsModel.getEstateDetails(mAdsId));

        addToFavoriteButton = view.findViewById(R.id.add_to_favorite_button);
        // When signed in, a one-shot listener is registered on the favorites controller, and then
        // an add or remove request is sent. The listener unregisters itself on both success and
        // failure, so repeated taps don't stack listeners.
        addToFavoriteButton.setOnClickListener(v -> {
            if (SakhApp.isAccountExists()) {
                EstateFavoritesController model = EstateFavoritesController.getInstance();
                model.registerObserver(new DataLoadListener() {
                    @Override
                    public void onStarted(BaseController controller) {
                        // Guards against callbacks that arrive after the fragment is detached;
                        // without it, view and context access could fail.
                        if (isAdded()) {
                            addToFavoriteButton.setEnabled(false);
                        }
                    }

                    @Override
                    public void onSucceeded(BaseController controller) {
                        controller.unregisterObserver(this);

                        if (isAdded()) {
                            addToFavoriteButton.setEnabled(true);
                            // The local flag is flipped only after the server confirms. For
                            // example, false becomes true, the icon switches to favorite_enable,
                            // and the "added" toast is shown.
                            mEstateDetails.setIsFavorite(!mEstateDetails.isFavorite());

                            addToFavoriteButton.setImageResource(mEstateDetails.isFavorite() ? R.drawable.favorite_enable : R.drawable.favorite_disable);
                            Toast.makeText(getContext(), mEstateDetails.isFavorite() ? "Добавлено в избранное" : "Удалено из избранного", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailed(BaseController controller) {
                        controller.unregisterObserver(this);

                        if (isAdded()) {
                            addToFavoriteButton.setEnabled(true);
                            Toast.makeText(getContext(), controller.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // The current flag picks the request: an ad that is already a favorite is removed,
                // any other is added.
                if (mEstateDetails.isFavorite()) {
                    model.removeFromFavorites(mEstateDetails.getId());
                } else {
                    model.addToFavorites(mEstateDetails.getId());
                }

            } else {
                ((BaseActivity) getContext()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS");
            }
        });

        mCallButton = view.findViewById(R.id.button_call);
        mCallButton.setOnClickListener(v -> {
            // Lists the ad's phone contacts in a dialog; what happens on selection is handled by
            // the dialog.
            ContactsPhonesDialog.newInstance(mEstateDetails.getContacts().getPhoneContacts())
                    .show(getChildFragmentManager(), "ContactsPhonesDialog");
        });

        mWriteMessageButton = view.findViewById(R.id.button_write_message);
        mWriteMessageButton.setOnClickListener(v -> {
            // The button is visible only when hasMessengerChat() is true (see onSucceeded). The
            // first Chat-type contact's url is passed to MessengerActivity; without an account,
            // the account-creation flow starts instead.
            if (mIsAuthorized) {
                MessengerContact contact = mEstateDetails.getContacts().getMessengerContactsByType(MessengerContact.Type.Chat).get(0);
                startActivity(new Intent(getContext(), MessengerActivity.class)
                        .putExtra("messenger_url", contact.getUrl()));
            } else {
                ((BaseActivity) getActivity()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS");
            }
        });

        mWriteMessageButtonAlternate = view.findViewById(R.id.button_write_massage_alternate);
        mWriteMessageButtonAlternate.setOnClickListener(v -> {
            // Shows every messenger contact; onSucceeded hides this button when chat is the only
            // messenger.
            ContactsMessengersDialog.newInstance(mEstateDetails.getContacts().getMessengerContacts())
                    .show(getChildFragmentManager(), "ContactsMessengersDialog");
        });

        // Without this call onCreateOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The resource supplies the default visibility. Before the details load only those
        // defaults apply; onSucceeded calls invalidateOptionsMenu to rebuild the menu with the
        // loaded data.
        inflater.inflate(R.menu.ads_details_menu, menu);

        if (mEstateDetails != null) {
            if (mEstateDetails.isEditable()) {
                menu.findItem(R.id.edit).setVisible(true);
                menu.findItem(R.id.delete).setVisible(true);
                menu.findItem(R.id.enable_disable).setVisible(true);
                // The title names the action a tap will take: an enabled ad offers switching off,
                // a disabled one switching on.
                menu.findItem(R.id.enable_disable).setTitle(mEstateDetails.isEnabled() ? "Выключить объявление" : "Включить объявление");
            }

            // Reporting is offered only for enabled ads; promotion needs both a signed-in account
            // and payment being available for the ad.
            menu.findItem(R.id.report_violation).setVisible(mEstateDetails.isEnabled());
            menu.findItem(R.id.promote).setVisible(SakhApp.isAccountExists() && mEstateDetails.isPaymentAvailable());
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    private void sendReason() {
        // Passes the ad id as a string together with the estate endpoints for fetching and posting
        // reasons.
        startActivity(new Intent(getContext(), ReasonsListActivity.class)
                .putExtra("offer_id", String.valueOf(mEstateDetails.getId()))
                .putExtra("url_reasons", ReasonsUrl.ESTATE_REASONS_GET_URL)
                .putExtra("url_reasons_post", ReasonsUrl.ESTATE_REASONS_POST_URL)
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.edit: {
                // Started for a result; onActivityResult reloads the details when it returns
                // RESULT_OK with REQUEST_EDIT_FORM.
                startActivityForResult(new Intent(getActivity(), EstateAddFormActivity.class)
                                .putExtra("title_activity", "Редактирование объявления")
                                .putExtra("form_url", EstateAddFormActivity.ESTATE_EDIT_FORM_URL + mEstateDetails.getId()),
                        BaseAddFormActivity.REQUEST_EDIT_FORM);

                Analytics.trackEventToYandex("Недвижимость", "{\"Детали объявления\": {\"Нажата кнопка\":\"Редактировать\"}}");
                break;
            }
            case R.id.delete: {
                removeAds();
                break;
            }
            case R.id.promote: {
                Intent intent = new Intent(getContext(), PaymentStepsActivity.class);
                intent.putExtra("title_activity", "Оплата объявления");
                // Built from the ad id: for an id of "123" the extra is
                // "/payment/form/dom/offer/123/stick". A RESULT_OK under PAYMENT_REQUEST triggers
                // a reload.
                intent.putExtra("payment_url", String.format("/payment/form/dom/offer/%s/stick", mAdsId));
                intent.putExtra("app_section", Section.Realty.toString());
                startActivityForResult(intent, PaymentStepsActivity.PAYMENT_REQUEST);

                Analytics.trackEventToYandex("Недвижимость", "{\"Детали объявления\": {\"Нажата кнопка\":\"Оплатить\"}}");

                break;
            }
            case R.id.enable_disable: {
                enableAds();
                break;
            }

            case R.id.report_violation: {
                sendReason();
                break;
            }
        }

        // Every selection marks the activity result OK before the default handling runs, whether
        // or not this switch handled it and whether or not a dialog was later confirmed.
        getActivity().setResult(Activity.RESULT_OK);
        return super.onOptionsItemSelected(item);
    }

    //-- Screen logic

    private void enableAds() {
        // The analytics label and the dialog text are both chosen from the current enabled state.
        // On "Да" the request sends "off" for an enabled ad and "on" for a disabled one. Because
        // isRemoveAdsAction stays false, success leads to a reload.
        Analytics.trackEventToYandex("Недвижимость", String.format("{\"Детали объявления\": {\"Нажата кнопка\":\"%s\"}}", mEstateDetails.isEnabled() ? "Выключить" : "Включить"));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Внимание");
        builder.setMessage(mEstateDetails.isEnabled() ? "Выключить объявление?" : "Включить объявление?");
        builder.setPositiveButton("Да", (dialogInterface, i) -> {
            mEstateEditAdsModel.editAds(mEstateDetails.isEnabled() ? "off" : "on", mEstateDetails.getId());
        });

        // A null listener makes the negative button simply dismiss the dialog.
        builder.setNegativeButton("Нет", null);
        builder.show();
    }

    private void removeAds() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Внимание");
        builder.setMessage("Удалить объявление?");
        builder.setPositiveButton("Да", (dialogInterface, i) -> {
            // The flag must be set before the request, so that the success callback already sees
            // it and finishes the activity.
            isRemoveAdsAction = true;

            mEstateEditAdsModel.removeAds(mEstateDetails.getId());
        });
        builder.setNegativeButton("Нет", null);
        builder.show();

        // Tracked when the dialog is shown, not when the deletion is confirmed.
        Analytics.trackEventToYandex("Недвижимость", "{\"Детали объявления\": {\"Нажата кнопка\":\"Удалить\"}}");
    }

    //-- Listeners

    private final DataLoadListener mEstateEditAdsObservable = new DataLoadListener() {

        // No waiting layout is shown for edit requests; the current content stays visible.
        @Override
        public void onStarted(BaseController controller) {
        }

        @Override
        public void onSucceeded(BaseController controller) {
            if (isAdded()) {
                // After a deletion, the caller receives RESULT_OK with IS_REMOVE_ACTION true and
                // the ad id, and this activity closes. After an enable or disable, the details
                // reload so the menu title and favorite button reflect the new state.
                if (isRemoveAdsAction) {
                    Intent intent = new Intent();
                    intent.putExtra(IS_REMOVE_ACTION, true);
                    intent.putExtra(ADS_ID, mAdsId);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else {
                    mEstateDetailsModel.getEstateDetails(mAdsId);
                }
            }
        }

        @Override
        public void onFailed(BaseController controller) {
            if (isAdded()) {
                // Resetting the flag means a later successful enable or disable reloads the
                // details instead of closing the screen.
                isRemoveAdsAction = false;

                BaseActivity.showAlert(mEstateEditAdsModel.getErrorMessage(), "Ошибка", getActivity());
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK from the edit form, the step form or payment triggers a reload. The
            // waiting layout is shown immediately instead of waiting for onStarted.
            if (requestCode == FormStepActivity.REQUEST_ADS_EDIT || requestCode == PaymentStepsActivity.PAYMENT_REQUEST || requestCode == BaseAddFormActivity.REQUEST_EDIT_FORM) {
                mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
                mEstateDetailsModel.getEstateDetails(mAdsId);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStarted(BaseController controller) {
        if (isAdded()) {
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if (isAdded()) {
            // The controller's result is cast to EstateDetails. A null result shows the error
            // layout with a fixed message instead of the controller's own message.
            mEstateDetails = (EstateDetails) mEstateDetailsModel.getResult();

            if (mEstateDetails != null) {
                // With a chat plus other messengers, both buttons show. With chat only, just the
                // main button shows. With no chat, just the alternate button shows.
                mWriteMessageButton.setVisibility(mEstateDetails.getContacts().hasMessengerChat() ? View.VISIBLE : View.GONE);
                mWriteMessageButtonAlternate.setVisibility(mEstateDetails.getContacts().hasMessengerChatOnly() ? View.GONE : View.VISIBLE);

                mAddress.setText(mEstateDetails.getAddress());
                // The address opens the map only when a map url exists; otherwise the layout is
                // made non-clickable.
                if (!TextUtils.isEmpty(mEstateDetails.getAddressOnMap())) {
                    mAddress.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_location_orange, 0, 0, 0);
                    mAddressLayout.setOnClickListener(view -> {
                        startActivity(new Intent(getActivity(), MapsActivity.class)
                                .putExtra("map_url", mEstateDetails.getAddressOnMap())
                        );
                    });
                } else {
                    mAddressLayout.setClickable(false);
                }

                if (!TextUtils.isEmpty(mEstateDetails.getWarningText())) {
                    mWarningText.setVisibility(View.VISIBLE);
                    mWarningText.setText(mEstateDetails.getWarningText());
                } else {
                    mWarningText.setVisibility(View.GONE);
                }

                // A RecyclerView gets a new manager and adapter on every successful load; an empty
                // or null list hides its whole section.
                if (mEstateDetails.getDetailParams() != null && mEstateDetails.getDetailParams().size() > 0) {
                    params_ads.setLayoutManager(new LinearLayoutManager(getContext()));
                    params_ads.setAdapter(new DetailsParamsAdapter(mEstateDetails.getDetailParams()));
                } else {
                    params_layout.setVisibility(View.GONE);
                }

                if (mEstateDetails.getInfoParams() != null && mEstateDetails.getInfoParams().size() > 0) {
                    info_ads.setLayoutManager(new LinearLayoutManager(getContext()));
                    info_ads.setAdapter(new DetailsParamsAdapter(mEstateDetails.getInfoParams()));
                } else {
                    info_layout.setVisibility(View.GONE);
                }

                // The description is parsed as HTML with the one-argument overload, unlike the
                // version check in the parameter rows.
                mDesc.setText(Html.fromHtml(mEstateDetails.getDescription()));
                mIsPaid.setVisibility(mEstateDetails.isPaid() ? View.VISIBLE : View.GONE);

                if (!TextUtils.isEmpty(mEstateDetails.getTitle2())) {
                    mTitle.setVisibility(View.VISIBLE);
                    mTitle.setText(mEstateDetails.getTitle2());
                } else {
                    mTitle.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(mEstateDetails.getPrice())) {
                    mPrice.setVisibility(View.VISIBLE);
                    mPrice.setText(mEstateDetails.getPrice());
                } else {
                    mPrice.setVisibility(View.GONE);
                }

                fillImagesSlides(mEstateDetails);

                // The favorite button is shown only for enabled ads that are not editable; the
                // icon is set from the current favorite flag.
                if (mEstateDetails.isEnabled() && !mEstateDetails.isEditable()) {
                    addToFavoriteButton.setImageDrawable(ContextCompat.getDrawable(getContext(), mEstateDetails.isFavorite() ? R.drawable.favorite_enable : R.drawable.favorite_disable));
                    addToFavoriteButton.setVisibility(View.VISIBLE);
                } else {
                    addToFavoriteButton.setVisibility(View.GONE);
                }

                // Rebuilds the menu so onCreateOptionsMenu sees the newly assigned mEstateDetails.
                getActivity().invalidateOptionsMenu();

                setShareData(mEstateDetails.getShareData());

                // Content is displayed only after every view has been filled.
                mFlipper.setDisplayedChild(CONTENT_LAYOUT);
            } else {
                mErrorRequestText.setText("Не удалось получить данные. Повторите запрос позже.");
                mFlipper.setDisplayedChild(ERROR_LAYOUT);
            }
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if (isAdded()) {
            // Unlike a null result in onSucceeded, a failure shows the controller's own message.
            mErrorRequestText.setText(controller.getErrorMessage());
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }

    @Override
    public void onPhoneAction(String phone, PhoneAction action) {
        // Called by EstateContactDialog. CALL opens the dialer with the number prefilled rather
        // than placing the call. WRITE_MESSAGE opens a wa.me link.
        switch (action) {
            case CALL:
                // Dialing is offered only when the SIM is ready; otherwise an alert explains that
                // calls are not possible.
                if (isTelephonyEnabled()) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phone));
                    startActivity(intent);
                } else {
                    BaseActivity.showAlert("К сожалению ваше устройство не поддерживает звонки. " +
                            "Возможно отсутствует телефонный модуль или он отключен.", "Внимание", getContext());
                }

                // Tracked whether or not the dialer was opened.
                Analytics.trackEventToYandex("Недвижимость", "{\"Детали объявления\": {\"Нажата кнопка\":\"Позвонить\"}}");
                break;

            case WRITE_MESSAGE:
                Analytics.trackEventToYandex("Недвижимость", "{\"Детали объявления\": {\"Нажата кнопка\":\"Написать в Whatsapp\"}}");

                try {
                    String text = String.format("Здравствуйте, я по объявлению  %s \n", mEstateDetails.getShareData().getShareUrl());
                    String url = String.format("https://wa.me/%s?text=%s", phone.replace("+", ""), URLEncoder.encode(text, "UTF-8"));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    private boolean isTelephonyEnabled() {
        // Returns false when there is no telephony service or the SIM is in any state other than
        // ready.
        TelephonyManager telMgr = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return telMgr != null && telMgr.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    private void fillImagesSlides(EstateDetails estateDetails) {
        // The counter is shown only for more than one image: three images start at "1/3", and
        // selecting page index 2 shows "3/3".
        if (estateDetails.getImagesUrls() != null && estateDetails.getImagesUrls().size() > 0) {
            imagesCountLayout.setVisibility(estateDetails.getImagesUrls().size() > 1 ? View.VISIBLE : View.GONE);
            if (estateDetails.getImagesUrls().size() > 1) {
                imagesCount.setText(String.format("1/%s", estateDetails.getImagesUrls().size()));
            } else {
                // For a single image the text is "1", although the counter layout is hidden in
                // that case.
                imagesCount.setText("1");
            }

            // A new adapter is built for each load, so the pager always reflects the latest
            // details.
            imagePager.setAdapter(new ImagePagerAdapter(estateDetails));
            // The listener of an earlier load goes, so only this load's images are counted.
            imagePager.clearOnPageChangeListeners();
            imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Positions are zero-based, so one is added for display; the total is read
                    // from the same details captured by this listener.
                    imagesCount.setText(String.format("%s/%s", position + 1, estateDetails.getImagesUrls().size()));
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Zero padding undoes any padding left by an earlier load that had no images.
            detailsLayout.setPadding(0, 0, 0, 0);
        } else {
            imagesCountLayout.setVisibility(View.GONE);

            // set padding
            Resources r = getResources();
            // Converts dp to pixels and rounds to the nearest whole pixel: at density 2.0, 75 ×
            // 2.0 + 0.5 = 150.5, which truncates to 150; at density 1.5, 112.5 + 0.5 truncates to
            // 113.
            float px = BOTTOM_PADDING * r.getDisplayMetrics().density;
            detailsLayout.setPadding(0, 0, 0, (int) (px + 0.5f));
        }
    }

    //-- ViewHolders

    public class DetailsParamsAdapter extends RecyclerView.Adapter<DetailsParamsAdapter.ItemParamViewHolder> {

        /**
         * Kept by reference; the item count and bindings read this same list.
         */
        private final ArrayList<EstateLabelValueParams> mParams;

        class ItemParamViewHolder extends RecyclerView.ViewHolder {

            private final TextView mParamName;
            private final TextView mParamValue;

            public ItemParamViewHolder(View itemView) {
                super(itemView);

                mParamName = itemView.findViewById(R.id.param_name);
                mParamValue = itemView.findViewById(R.id.param_value);
            }

            public void bind(EstateLabelValueParams param) {
                // Visibility is set in both branches because holders are recycled, and a hidden
                // name must become visible again for the next row.
                if (param.getName() == null) {
                    mParamName.setVisibility(View.GONE);
                } else {
                    mParamName.setVisibility(View.VISIBLE);
                    mParamName.setText(param.getName());
                }

                // backward compatibility
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // On API 24 and above the mode-flag overload is used; legacy mode matches the
                    // parsing of the one-argument call used on older versions.
                    mParamValue.setText(Html.fromHtml(param.getValue(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    mParamValue.setText(Html.fromHtml(param.getValue()));
                }
            }
        }

        public DetailsParamsAdapter(ArrayList<EstateLabelValueParams> params) {
            mParams = params;
        }

        @Override
        public ItemParamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row inflates item_market_param without attaching it, as RecyclerView requires.
            return new ItemParamViewHolder(
                    LayoutInflater
                            .from(parent.getContext())
                            .inflate(R.layout.item_market_param, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemParamViewHolder holder, int position) {
            holder.bind(mParams.get(position));
        }

        @Override
        public int getItemCount() {
            return mParams.size();
        }
    }

    /**
     * Builds one ImageView per page on demand and loads its picture from the ad's image urls.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private final EstateDetails estateDetails;

        public ImagePagerAdapter(EstateDetails estateDetails) {
            this.estateDetails = estateDetails;
        }

        @Override
        public int getCount() {
            // Returns zero pages when the url list is null.
            return estateDetails.getImagesUrls() != null ? estateDetails.getImagesUrls().size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The page key is the view itself, since instantiateItem returns the ImageView it
            // added.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(getContext());
            // A tap opens the gallery at the tapped position, with all the urls and their titles.
            imageView.setOnClickListener(view -> {
                Intent intent = new Intent(getActivity(), GalleryActivity.class);
                intent.putExtra("images_url", estateDetails.getImagesUrls());
                intent.putExtra("select_image_index", position);
                intent.putExtra("images_descriptions", estateDetails.getImagesTitle());
                startActivity(intent);
            });

            container.addView(imageView, 0);

            // Glide loads the image asynchronously into the view, showing the placeholder until
            // then and center-cropping the result.
            GlideApp.with(getContext())
                    .load(estateDetails.getImagesUrls().get(position))
                    .placeholder(R.drawable.image_loader_placeholder)
                    .apply(RequestOptions.centerCropTransform())
                    .into(imageView);

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added and returned for this position.
            container.removeView((View) object);
        }
    }
}
