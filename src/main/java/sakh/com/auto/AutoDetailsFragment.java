/*
 * Shows one car sale ad. The ad id comes from the arguments or saved state, and the fragment gets
 * the AutoDetailsController for that id. In onActivityCreated it registers as the controller's
 * DataLoadListener, then either renders a result the controller already holds or asks it to load.
 * Controller callbacks switch the ViewFlipper between its wait, content and error children. A
 * successful load fills the image pager and detail views, sets the share data and rebuilds the
 * options menu with per-ad server actions, payment, edit and report items. Click handlers created
 * in onCreateView read mAutoDetails, so they depend on a load having succeeded first.
 */
package sakh.com.auto;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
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

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import sakh.com.addform_new.BaseAddFormActivity;
import sakh.com.analytics.Analytics;
import sakh.com.auto.addform.AutoAddFormActivity;
import sakh.com.auto.questions.AutoQuestionsListActivity;
import sakh.com.auto.questions.AutoQuestionsType;
import sakh.com.contacts.ContactsMessengersDialog;
import sakh.com.contacts.ContactsPhonesDialog;
import sakh.com.contacts.MessengerContact;
import sakh.com.gallery.GalleryActivity;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.main.GlideApp;
import sakh.com.main.PhoneAction;
import sakh.com.main.SakhApp;
import sakh.com.main.Section;
import sakh.com.messenger.MessengerActivity;
import sakh.com.payment.PaymentStepsActivity;
import sakh.com.reasons.ReasonsListActivity;
import sakh.com.reasons.ReasonsUrl;
import sakh.com.utils.AndroidUtils;

/**
 * Receives load callbacks for the ad from the controller and phone actions from AutoContactDialog,
 * which come back through onPhoneAction.
 */
public class AutoDetailsFragment extends BaseFragment
        implements DataLoadListener, AutoContactDialog.OnPhoneActionListener {

    /**
     * One key serves both the fragment arguments written by newInstance and the saved instance
     * state, so onCreate can read the id from either.
     */
    private static final String ADS_ID = "ADS_ID";

    /**
     * Child indices passed to flipper.setDisplayedChild; they must match the order of the
     * flipper's children in fragment_auto_details.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;
    /**
     * Descriptions longer than this many characters are cut to their first 250 characters until
     * the user taps "show all".
     */
    private static final int MAX_DESCRIPTION_LENGTH = 350;
    /**
     * Bottom padding in dp, applied to the details layout only when the ad has no images.
     */
    private static final int BOTTOM_PADDING = 75;

    /**
     * Refreshed on every onResume and read only by the write-message button, so an account added
     * while the user was on another screen takes effect when the fragment returns.
     */
    private boolean mIsAuthorized = false;

    private String mAdsId;
    private AutoDetailsController mAutoDetailsController;
    /**
     * Null until the first successful load; the menu code checks for null, but the click handlers
     * do not.
     */
    private AutoDetails mAutoDetails;

    private Toolbar toolbar;
    private ViewFlipper flipper;

    private View mButtonsLayout;

    private TextView details_title;
    private FloatingActionButton add_to_favorite_button;
    private LinearLayout images_count_layout;
    private ViewPager image_pager;
    private TextView images_count;
    private LinearLayout detailsLayout;
    private TextView details_price;
    private ImageView isCompetitive;
    private TextView details_price_old;
    private TextView discount;
    private LinearLayout description_layout;
    private TextView description_text;
    private TextView description_show_all;
    private TextView description_additional_contacts;
    private View description_divider;
    private TextView additional_message;
    private TextView recommendation;
    private View status_layout;
    private ImageView status_damaged;
    private ImageView status_exchange;
    private ImageView status_without_docs;
    private ImageView status_preorder;
    private ImageView status_confirmed;
    private LinearLayout discount_layout;
    private LinearLayout params_layout;
    private RecyclerView params_ads;
    private LinearLayout info_layout;
    private RecyclerView info_ads;
    private TextView questions_status;
    private LinearLayout questions_layout;
    private LinearLayout seller_info_layout;
    private Button mCallButton;
    private View mWriteMessageButton;
    private View mWriteMessageButtonAlternate;
    private View report_violation_layout;
    private Button report_violation_button;
    private TextView error_text;
    private Button retry_button;

    /**
     * Puts the id into the arguments so that onCreate can read it on first creation and the system
     * can rebuild the fragment later.
     */
    public static AutoDetailsFragment newInstance(String adsId) {
        AutoDetailsFragment fragment = new AutoDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ADS_ID, adsId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.trackEventToYandex("Авто", "{\"Детали объявления\": \"Просмотр\"}");

        // After recreation the id comes from the saved state; on first creation it comes from the
        // arguments, which must have been set through newInstance.
        if (savedInstanceState != null) {
            mAdsId = savedInstanceState.getString(ADS_ID);
        } else {
            mAdsId = getArguments().getString(ADS_ID);
        }

        // The second argument is true only on a fresh start, when there is no saved state.
        mAutoDetailsController = AutoDetailsController.getInstance(mAdsId, savedInstanceState == null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters before destroying the controller so that it stops calling back into this
        // fragment.
        mAutoDetailsController.unregisterObserver(this);
        mAutoDetailsController.destroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ADS_ID, mAdsId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the account state again each time the fragment becomes visible, rather than once
        // at creation.
        mIsAuthorized = SakhApp.isAccountExists();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_auto_details, container, false);

        flipper = rootView.findViewById(R.id.flipper);
        toolbar = rootView.findViewById(R.id.toolbar);
        details_title = rootView.findViewById(R.id.details_title);
        add_to_favorite_button = rootView.findViewById(R.id.add_to_favorite_button);
        images_count_layout = rootView.findViewById(R.id.images_count_layout);
        image_pager = rootView.findViewById(R.id.image_pager);
        images_count = rootView.findViewById(R.id.images_count);
        detailsLayout = rootView.findViewById(R.id.details_layout);
        details_price = rootView.findViewById(R.id.details_price);
        isCompetitive = rootView.findViewById(R.id.is_competitive);
        details_price_old = rootView.findViewById(R.id.details_price_old);
        description_layout = rootView.findViewById(R.id.description_layout);
        description_text = rootView.findViewById(R.id.description_text);
        description_show_all = rootView.findViewById(R.id.description_show_all);
        description_additional_contacts = rootView.findViewById(R.id.additional_contacts);
        description_divider = rootView.findViewById(R.id.description_divider);
        additional_message = rootView.findViewById(R.id.additional_message);
        recommendation = rootView.findViewById(R.id.recommendation);
        mButtonsLayout = rootView.findViewById(R.id.buttons_layout);
        status_layout = rootView.findViewById(R.id.status_layout);
        status_damaged = rootView.findViewById(R.id.status_damaged);
        status_exchange = rootView.findViewById(R.id.status_exchange);
        status_without_docs = rootView.findViewById(R.id.status_without_docs);
        status_preorder = rootView.findViewById(R.id.status_preorder);
        status_confirmed = rootView.findViewById(R.id.status_confirmed);
        discount_layout = rootView.findViewById(R.id.discounts_layout);
        discount = rootView.findViewById(R.id.discount);
        params_layout = rootView.findViewById(R.id.params_layout);
        params_ads = rootView.findViewById(R.id.params_ads);
        info_layout = rootView.findViewById(R.id.info_layout);
        info_ads = rootView.findViewById(R.id.info_ads);
        questions_status = rootView.findViewById(R.id.questions_status);
        questions_layout = rootView.findViewById(R.id.questions_layout);
        // Opens the questions list for this ad; whether answering is allowed depends on isMine,
        // and private mode is on when the comments type is COMMENTS_PRIVATE.
        questions_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEventToYandex("Авто", "{\"Детали объявления\": {\"Нажата кнопка\":\"Вопросы и ответы\"}}");
                Intent intent = new Intent(getContext(), AutoQuestionsListActivity.class);
                intent.putExtra("ads_id", mAutoDetails.getId());
                intent.putExtra("can_answer", mAutoDetails.isMine());
                intent.putExtra("private_questions", mAutoDetails.getCommentsType() == AutoQuestionsType.COMMENTS_PRIVATE);
                intent.putExtra("title_activity", "Вопросы и ответы");
                startActivity(intent);
            }
        });

        // Toggles the favorite state. A listener is registered for one request only: it removes
        // itself in onSucceeded and onFailed. The request asks for the opposite of the current
        // state.
        add_to_favorite_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses a live account check here, unlike the write-message button, which uses the
                // value cached in onResume.
                if (SakhApp.isAccountExists()) {
                    AutoFavoritesController.getInstance().registerListener(new DataLoadListener() {
                        @Override
                        public void onStarted(BaseController controller) {
                            // Disables the button while the request runs so it cannot be sent
                            // twice; isAdded guards against the fragment having been detached.
                            if (isAdded()) {
                                add_to_favorite_button.setEnabled(false);
                            }
                        }

                        @Override
                        public void onSucceeded(BaseController controller) {
                            controller.unregisterObserver(this);

                            if (isAdded()) {
                                add_to_favorite_button.setEnabled(true);
                                // Flips the local flag instead of reloading the ad. Example:
                                // isFavorite was false, so "add" was sent; after success it
                                // becomes true, the icon switches to favorite_enable and the toast
                                // says the ad was added.
                                mAutoDetails.setIsFavorite(!mAutoDetails.isFavorite());

                                add_to_favorite_button.setImageResource(mAutoDetails.isFavorite() ?
                                        R.drawable.favorite_enable : R.drawable.favorite_disable);

                                Toast.makeText(getContext(),
                                        mAutoDetails.isFavorite() ? "Добавлено в избранное" : "Удалено из избранного",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailed(BaseController controller) {
                            controller.unregisterObserver(this);

                            if (isAdded()) {
                                Toast.makeText(getContext(), controller.getErrorMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).setFavorites(mAutoDetails.getId(), !mAutoDetails.isFavorite() ? "add" : "remove");
                } else {
                    ((BaseActivity) getContext()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS");
                }
            }
        });

        seller_info_layout = rootView.findViewById(R.id.seller_info);
        seller_info_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mCallButton = rootView.findViewById(R.id.button_call);
        // Shows only the phone contacts; the calls made from that dialog can lead back to this
        // fragment through onPhoneAction.
        mCallButton.setOnClickListener(v ->
                ContactsPhonesDialog.newInstance(mAutoDetails.getContacts().getPhoneContacts())
                        .show(getChildFragmentManager(), "ContactsPhonesDialog"));
        mWriteMessageButton = rootView.findViewById(R.id.button_write_message);
        // Opens the messenger with the URL of the first Chat-type contact; fillDetails shows this
        // button only when hasMessengerChat is true. Without an account it starts adding one
        // instead.
        mWriteMessageButton.setOnClickListener(v -> {
            if (mIsAuthorized) {
                startActivity(new Intent(getContext(), MessengerActivity.class)
                        .putExtra("messenger_url",
                                mAutoDetails.getContacts().getMessengerContactsByType(MessengerContact.Type.Chat).get(0).getUrl()));
            } else {
                ((BaseActivity) getActivity()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS");
            }
        });
        mWriteMessageButtonAlternate = rootView.findViewById(R.id.button_write_massage_alternate);
        // Lists every messenger contact, not just chats, in a dialog.
        mWriteMessageButtonAlternate.setOnClickListener(v ->
                ContactsMessengersDialog.newInstance(mAutoDetails.getContacts().getMessengerContacts())
                        .show(getChildFragmentManager(), "ContactsMessengersDialog"));

        report_violation_layout = rootView.findViewById(R.id.report_violation_layout);
        report_violation_button = rootView.findViewById(R.id.report_violation_button);
        report_violation_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReason();
            }
        });

        // Passes the same status flags that drive the status icons in fillDetails, plus the
        // availability text, to the status dialog.
        status_layout.setOnClickListener(v ->
                AutoStatusDialog.newInstance(
                        mAutoDetails.isDamaged(),
                        mAutoDetails.isExchange(),
                        mAutoDetails.isDocumentsExist(),
                        mAutoDetails.isToOrder(),
                        mAutoDetails.getAvailabilityText(),
                        mAutoDetails.isPhoneConfirm())
                    .show(getChildFragmentManager(), "dialog_status"));

        error_text = rootView.findViewById(R.id.error_text);

        retry_button = rootView.findViewById(R.id.retry_button);
        // Starts the load again; the controller's callbacks then show the wait child, followed by
        // the content or error child.
        retry_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAutoDetailsController.getAutoDetails(mAdsId);
            }
        });

        // Without this call onCreateOptionsMenu would never run, and neither the server actions
        // nor the edit and report items would appear.
        setHasOptionsMenu(true);

        return rootView;
    }

    /**
     * Used by both the report button and the report menu item. The ad id is sent as a string,
     * along with the GET and POST URLs for the list of reasons.
     */
    private void sendReason() {
        Intent intent = new Intent(getContext(), ReasonsListActivity.class);
        intent.putExtra("offer_id", String.valueOf(mAutoDetails.getId()));
        intent.putExtra("url_reasons", ReasonsUrl.AUTO_REASONS_GET_URL);
        intent.putExtra("url_reasons_post", ReasonsUrl.AUTO_REASONS_POST_URL);
        startActivity(intent);
    }

    /**
     * Runs when the menu is first built and again after onSucceeded calls invalidateOptionsMenu.
     * Before any load, mAutoDetails is null and only the items inflated from XML are shown.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.auto_details_menu, menu);

        if (mAutoDetails != null && mAutoDetails.getActions() != null) {
            // Each server-supplied Action becomes a menu item labelled with its own text. Tapping
            // it asks for confirmation with the action's confirm text before any request is sent.
            for (final Action action : mAutoDetails.getActions()) {
                menu.add(action.getLabel()).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Analytics.trackEventToYandex("Авто", String.format("{\"Детали объявления\": {\"Нажата кнопка\":\"%s\"}}", action.getLabel()));
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle("Внимание");
                        builder.setMessage(action.getConfirmText());
                        builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // The request builder defaults to GET. The URL is
                                    // LEGACY_API_URL, a slash and the action's URL; the request
                                    // carries the session cookies so the server can identify the
                                    // user.
                                    Request request = new Request.Builder()
                                            .url(String.format(BaseController.LEGACY_API_URL + "/%s", action.getUrl()))
                                            .addHeader("User-Agent", "AndroidApp")
                                            .addHeader("Cookie", BaseController.getCookieString())
                                            .build();

                                    // enqueue runs the callbacks on a background thread, so any UI
                                    // work is posted back with runOnUiThread.
                                    BaseController.getHttpClient().newCall(request).enqueue(new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            // isAdded is checked first because getActivity returns
                                            // null once the fragment is detached.
                                            if (isAdded()) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        BaseActivity.showAlert(
                                                                "Произошла неизвестная ошибка. Проверьте соединение с интернетом.",
                                                                "Ошибка",
                                                                getContext());
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) {
                                            if (isAdded()) {
                                                // Any parsing failure leaves parsed null, which the
                                                // UI code treats as an unknown error. The finally
                                                // block closes the response whether or not parsing
                                                // succeeded.
                                                ActionResponse parsed = null;
                                                try {
                                                    parsed = BaseController.getGson()
                                                            .fromJson(response.body().charStream(), ActionResponse.class);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                } finally {
                                                    response.close();
                                                }
                                                // Copied into a final local so the anonymous
                                                // Runnable can capture it.
                                                final ActionResponse actionResponse = parsed;

                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (actionResponse != null && !actionResponse.isError()) {
                                                            // On success the details are reloaded using the id
                                                            // returned in the response content, and the server's
                                                            // message is shown as a toast if it is not empty.
                                                            mAutoDetailsController.getAutoDetails(actionResponse.getContent().getId());

                                                            if (!TextUtils.isEmpty(actionResponse.getContent().getMessage())) {
                                                                Toast.makeText(getContext(), actionResponse.getContent().getMessage(),
                                                                        Toast.LENGTH_SHORT).show();
                                                            }
                                                        } else {
                                                            // Shows the server's error message when the body
                                                            // could be parsed, and a generic retry message
                                                            // otherwise.
                                                            BaseActivity.showAlert(
                                                                    actionResponse != null ? actionResponse.getErrorMessage()
                                                                            : "Произошла неизвестная ошибка. Повторите запрос позже.",
                                                                    "Ошибка",
                                                                    getContext());
                                                        }
                                                    }
                                                });
                                            } else {
                                                // Closes the body even when the fragment is gone, so
                                                // the connection is released.
                                                response.close();
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        builder.setNegativeButton("Нет", null);

                        AlertDialog dialog = builder.create();
                        dialog.show();

                        // Returning false leaves the normal menu handling in place.
                        return false;
                    }
                });
            }

            // The payment item needs a signed-in account and isPaymentAvailable. Because it sits
            // inside the actions check, it also needs a non-null actions list. Example: mAdsId
            // "123" gives the path "/payment/form/auto_sales/sale/123".
            if (SakhApp.isAccountExists() && mAutoDetails.isPaymentAvailable()) {
                menu.add("Оплатить").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Intent intent = new Intent(getContext(), PaymentStepsActivity.class);
                        intent.putExtra("title_activity", "Оплата объявления");
                        intent.putExtra("payment_url",
                                String.format("/payment/form/auto_sales/sale/%s", mAdsId));
                        intent.putExtra("app_section", Section.Auto.toString());
                        startActivityForResult(intent, PaymentStepsActivity.PAYMENT_REQUEST);
                        Analytics.trackEventToYandex("Авто", "{\"Детали объявления\": {\"Нажата кнопка\":\"Оплатить\"}}");
                        return false;
                    }
                });
            }
        }

        // Edit is shown only for the user's own ad, with an account present, when the server marks
        // the ad as editable.
        if (mAutoDetails != null && mAutoDetails.isMine() && SakhApp.isAccountExists() && mAutoDetails.isEditable()) {
            menu.findItem(R.id.edit).setVisible(true);
        }

        if (mAutoDetails != null) {
            // Hides the report item for the user's own ad.
            menu.findItem(R.id.report_violation).setVisible(!mAutoDetails.isMine());
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.report_violation:
                sendReason();
                break;
            case R.id.edit:
                Intent intent = new Intent(getActivity(), AutoAddFormActivity.class);
                intent.putExtra("title_activity", "Редактирование объявления");
                intent.putExtra("form_url", AutoAddFormActivity.AUTO_EDIT_FORM_URL + mAutoDetails.getId());

                startActivityForResult(intent, BaseAddFormActivity.REQUEST_EDIT_FORM);
                Analytics.trackEventToYandex("Авто", "{\"Детали объявления\": {\"Нажата кнопка\":\"Редактировать\"}}");
                break;
        }

        // Marks the host activity's result as OK for every selected item, including items not
        // handled by the switch above.
        getActivity().setResult(Activity.RESULT_OK);

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnData) {
        // Only a successful return from the edit form triggers a reload, so the screen shows the
        // edited data.
        if (resultCode == Activity.RESULT_OK && requestCode == BaseAddFormActivity.REQUEST_EDIT_FORM) {
            mAutoDetailsController.getAutoDetails(mAdsId);
        }

        super.onActivityResult(requestCode, resultCode, returnData);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((BaseActivity) getActivity()).setToolbar(toolbar);
        ((BaseActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);

        // Registers before the result check so that callbacks from a load started on the next line
        // are not missed.
        mAutoDetailsController.registerObserver(this);

        // When the controller already holds a result, it is rendered directly by calling
        // onSucceeded, with no new request.
        if (mAutoDetailsController.getResult() == null) {
            mAutoDetailsController.getAutoDetails(mAdsId);
        } else {
            onSucceeded(mAutoDetailsController);
        }
    }

    @Override
    public void onPhoneAction(String phone, PhoneAction action) {
        switch (action) {
            case CALL:
                // ACTION_DIAL only opens the dialer with the number filled in. It is used only
                // when a SIM is ready; otherwise an alert explains that calls are not supported.
                // The analytics event is sent in both cases.
                if (isTelephonyEnabled()) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phone));
                    startActivity(intent);
                } else {
                    BaseActivity.showAlert(
                            "К сожалению ваше устройство не поддерживает звонки. Возможно отсутствует телефонный модуль или он отключен.",
                            "Внимание",
                            getContext());
                }
                Analytics.trackEventToYandex("Авто", "{\"Детали объявления\": {\"Нажата кнопка\":\"Позвонить\"}}");
                break;
            case WRITE_MESSAGE:
                Analytics.trackEventToYandex("Авто", "{\"Детали объявления\": {\"Нажата кнопка\":\"Написать в Whatsapp\"}}");
                try {
                    String text = String.format("Здравствуйте, я по объявлению: %s\n%s", mAutoDetails.getTitle(), mAutoDetails.getShareData().getShareUrl());
                    String url = String.format("https://wa.me/%s?text=%s", phone.replace("+", ""), URLEncoder.encode(text, "UTF-8"));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private boolean isTelephonyEnabled(){
        // Returns false when the telephony service is missing or the SIM is in any state other
        // than SIM_STATE_READY, such as absent or locked.
        TelephonyManager telMgr = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return telMgr != null && telMgr.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * The pager shows an optional video page first, then the images. The counter's total adds one
     * for the video. Example: 3 images plus a video gives "1/4". Whether the counter is visible
     * depends only on the image count, so a single image with a video hides it.
     */
    private void fillImagesSlides(final AutoDetails autoDetails) {
        ArrayList<String> images = autoDetails.getImages();

        if(images != null && autoDetails.getImages().size() > 0) {
            images_count_layout.setVisibility(autoDetails.getImages().size() > 1 ? View.VISIBLE : View.GONE);
            if(autoDetails.getImages().size() > 1) {
                images_count.setText(String.format("1/%s", autoDetails.getVideoReview() == null ? autoDetails.getImages().size() :
                                                            autoDetails.getImages().size() + 1));
            } else {
                images_count.setText("1");
            }
            image_pager.setAdapter(new ImagePagerAdapter(autoDetails));
            image_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {
                    // Pages are zero-based, so page i is shown as i + 1 over the same total used
                    // for the first label.
                    images_count.setText(String.format("%s/%s", i + 1,
                            autoDetails.getVideoReview() == null ? autoDetails.getImages().size() : autoDetails.getImages().size() + 1));
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
            // With images the pager fills the top area, so the bottom padding is removed.
            detailsLayout.setPadding(0,0,0,0);
        } else {
            images_count_layout.setVisibility(View.GONE);
            final float scale = getResources().getDisplayMetrics().density;
            // Converts 75 dp to pixels, rounding to the nearest whole pixel. Example: density 2.0
            // gives 150.5, which is truncated to 150.
            int dpAsPixels = (int) (BOTTOM_PADDING*scale + 0.5f);
            detailsLayout.setPadding(0,0,0, dpAsPixels);
        }
    }

    /**
     * Fills the seller block from the seller data. Company sellers show name and info and hide the
     * registration date and phone region. Other sellers hide the company rows and fill in the date
     * and region.
     */
    private void fillSellerInfo(final AutoSeller seller) {
        LinearLayout company_name_layout = seller_info_layout.findViewById(R.id.company_name_layout);
        LinearLayout company_info_layout = seller_info_layout.findViewById(R.id.company_info_layout);
        LinearLayout phone_region_layout = seller_info_layout.findViewById(R.id.phone_region_layout);
        LinearLayout reg_date_layout = seller_info_layout.findViewById(R.id.reg_date_layout);

        TextView company_name = seller_info_layout.findViewById(R.id.company_name);
        TextView company_info = seller_info_layout.findViewById(R.id.company_info);

        TextView ads_count_value = seller_info_layout.findViewById(R.id.ads_count_value);
        TextView reg_date_value = seller_info_layout.findViewById(R.id.reg_date_value);
        TextView phone_region_value = seller_info_layout.findViewById(R.id.phone_region_value);

        TextView show_all_ads = seller_info_layout.findViewById(R.id.show_all_ads);

        if(seller.getSellerType() == AutoSeller.SellerType.Company) {
            company_name_layout.setVisibility(View.VISIBLE);
            company_name.setText(seller.getAutoSellerData().getName());

            company_info_layout.setVisibility(View.VISIBLE);
            company_info.setText(seller.getAutoSellerData().getInfo());

            phone_region_layout.setVisibility(View.GONE);
            reg_date_layout.setVisibility(View.GONE);
        } else {
            company_name_layout.setVisibility(View.GONE);
            company_info_layout.setVisibility(View.GONE);

            reg_date_value.setText(seller.getAutoSellerData().getRegDate());
            phone_region_value.setText(seller.getAutoSellerData().getPhoneRegion());
        }

        ads_count_value.setText(String.valueOf(seller.getAutoSellerData().getSaleCount()));
        // "Show all ads" appears only when the seller has more than one ad for sale; it opens a
        // list activity using the seller's filter as its URL.
        show_all_ads.setVisibility(seller.getAutoSellerData().getSaleCount() > 1 ? View.VISIBLE : View.GONE);

        show_all_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AutoSellerListActivity.class);
                intent.putExtra("title_activity", "Все объявления продавца");
                intent.putExtra("auto_list_url", seller.getFilter());
                startActivity(intent);
            }
        });
    }

    private void fillDescriptionText(final String description) {
        // Example: a 400-character description shows its first 250 characters followed by " ...",
        // while one of exactly 350 characters is shown in full. The text is treated as HTML in
        // every case.
        if(description.length() > MAX_DESCRIPTION_LENGTH) {
            // Uses FROM_HTML_MODE_LEGACY on API 24 and later, and the older one-argument fromHtml
            // before that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                description_text.setText(Html.fromHtml(description.substring(0, 250) + " ...", Html.FROM_HTML_MODE_LEGACY));
            } else {
                description_text.setText(Html.fromHtml(description.substring(0, 250) + " ..."));
            }
            description_show_all.setVisibility(View.VISIBLE);
            description_show_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping hides the link and replaces the shortened text with the full
                    // description.
                    description_show_all.setVisibility(View.GONE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        description_text.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        description_text.setText(Html.fromHtml(description));
                    }
                }
            });
        } else {
            description_show_all.setVisibility(View.GONE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                description_text.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY));
            } else {
                description_text.setText(Html.fromHtml(description));
            }
        }
    }

    private void fillDetails(final AutoDetails autoDetails) {
        // Hides the contact buttons for editable ads.
        mButtonsLayout.setVisibility(autoDetails.isEditable() ? View.GONE : View.VISIBLE);

        seller_info_layout.setVisibility(autoDetails.getSeller() != null ? View.VISIBLE : View.GONE);
        // The chat button needs a Chat contact; the alternate messenger button is hidden only when
        // hasMessengerChatOnly is true.
        mWriteMessageButton.setVisibility(autoDetails.getContacts().hasMessengerChat() ? View.VISIBLE : View.GONE);
        mWriteMessageButtonAlternate.setVisibility(autoDetails.getContacts().hasMessengerChatOnly() ? View.GONE : View.VISIBLE);

        // Users cannot mark their own ad as a favorite, so the button is hidden instead of showing
        // an icon.
        if (!autoDetails.isMine()) {
            add_to_favorite_button.setImageResource(autoDetails.isFavorite() ? R.drawable.favorite_enable : R.drawable.favorite_disable);
        } else {
            add_to_favorite_button.setVisibility(View.GONE);
        }

        details_title.setText(autoDetails.getTitle());
        // Each status icon shows its enabled drawable when the flag is set. The documents icon is
        // reversed: "without docs" is shown as enabled when isDocumentsExist is false.
        status_damaged.setImageDrawable(ContextCompat.getDrawable(getContext(),
                autoDetails.isDamaged() ? R.drawable.auto_damaged_icon_enabled : R.drawable.auto_damaged_icon_disabled));
        status_exchange.setImageDrawable(ContextCompat.getDrawable(getContext(),
                autoDetails.isExchange() ? R.drawable.auto_exchange_icon_enabled : R.drawable.auto_exchange_icon_disabled));
        status_without_docs.setImageDrawable(ContextCompat.getDrawable(getContext(),
                autoDetails.isDocumentsExist() ? R.drawable.auto_without_docs_icon_disabled : R.drawable.auto_without_docs_icon_enabled));
        status_preorder.setImageDrawable(ContextCompat.getDrawable(getContext(),
                autoDetails.isToOrder() ? R.drawable.auto_preorder_icon_enabled : R.drawable.auto_preorder_icon_disabled));
        status_confirmed.setImageDrawable(ContextCompat.getDrawable(getContext(),
                autoDetails.isPhoneConfirm() ? R.drawable.auto_confirm_icon_enabled : R.drawable.auto_confirm_icon_disabled));

        if(TextUtils.isEmpty(autoDetails.getAdditionalContacts())) {
            description_additional_contacts.setVisibility(View.GONE);
        } else {
            description_additional_contacts.setVisibility(View.VISIBLE);
            description_additional_contacts.setText(autoDetails.getAdditionalContacts());
        }

        // The price is hidden when it is empty or exactly the string "0"; otherwise the ruble sign
        // is added, so "500000" becomes "500000 ₽".
        if(TextUtils.isEmpty(autoDetails.getPrice()) || autoDetails.getPrice().equals("0")) {
            details_price.setVisibility(View.GONE);
        } else {
            details_price.setVisibility(View.VISIBLE);
            details_price.setText(autoDetails.getPrice() + " ₽");
        }

        if(TextUtils.isEmpty(autoDetails.getPriceDiscount()) || autoDetails.getPriceDiscount().equals("0")) {
            discount_layout.setVisibility(View.GONE);
        } else {
            discount.setText(autoDetails.getPriceDiscount());
            // With a discount present, tapping the price forwards to the discount layout's click,
            // which opens the discounts dialog.
            details_price.setOnClickListener(v -> discount_layout.callOnClick());
            discount_layout.setOnClickListener(v -> AutoDiscountsDialog.newInstance(autoDetails.getDiscounts())
                    .show(getChildFragmentManager(), "discount_dialog"));
        }

        if(!TextUtils.isEmpty(autoDetails.getPriceOld())) {
            details_price_old.setVisibility(View.VISIBLE);
            details_price_old.setText(autoDetails.getPriceOld() + " ₽");
            // ORs the strike-through flag into the existing paint flags, so the other text flags
            // are kept.
            details_price_old.setPaintFlags(details_price_old.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            details_price_old.setVisibility(View.GONE);
        }

        if(autoDetails.isCompetitive()) {
            isCompetitive.setVisibility(View.VISIBLE);
        } else {
            isCompetitive.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(autoDetails.getDescription())) {
            description_layout.setVisibility(View.VISIBLE);
            fillDescriptionText(autoDetails.getDescription());
        } else {
            description_layout.setVisibility(View.GONE);

            // The divider is hidden only when both the description and the additional contacts are
            // empty.
            if(TextUtils.isEmpty(autoDetails.getDescription()) && TextUtils.isEmpty(autoDetails.getAdditionalContacts())) {
                description_divider.setVisibility(View.GONE);
            }
        }

        if(!TextUtils.isEmpty(autoDetails.getInfoMessage())) {
            additional_message.setVisibility(View.VISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                additional_message.setText(Html.fromHtml(autoDetails.getInfoMessage(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                additional_message.setText(Html.fromHtml(autoDetails.getInfoMessage()));
            }
        } else {
            additional_message.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(autoDetails.getRecommendation())) {
            recommendation.setVisibility(View.VISIBLE);
            recommendation.setText(autoDetails.getRecommendation());
        } else {
            recommendation.setVisibility(View.GONE);
        }

        // Each parameter list gets its own layout manager and adapter; a null or empty list hides
        // its whole section.
        if(autoDetails.getDetailsParams() != null && autoDetails.getDetailsParams().size() > 0) {
            params_ads.setLayoutManager(new LinearLayoutManager(getContext()));
            params_ads.setAdapter(new AdsInfoListAdapter(autoDetails.getDetailsParams()));
        } else {
            params_layout.setVisibility(View.GONE);
        }

        if(autoDetails.getInfoParams() != null && autoDetails.getInfoParams().size() > 0) {
            info_ads.setLayoutManager(new LinearLayoutManager(getContext()));
            info_ads.setAdapter(new AdsInfoListAdapter(autoDetails.getInfoParams()));
        } else {
            info_layout.setVisibility(View.GONE);
        }

        if(autoDetails.getSeller() != null) {
            seller_info_layout.setVisibility(View.VISIBLE);
            fillSellerInfo(autoDetails.getSeller());
        } else {
            seller_info_layout.setVisibility(View.GONE);
        }

        // Shows the comment count in the title; when comments are not available, the whole
        // questions block is hidden.
        if(autoDetails.isCommentsAvailable()) {
            questions_status.setText(String.format("Вопросы и ответы (%s)", autoDetails.getCommentsCount()));
        } else {
            questions_layout.setVisibility(View.GONE);
        }

        report_violation_layout.setVisibility(autoDetails.isMine() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onStarted(BaseController controller) {
        // The controller may call back after the fragment has been detached, so each callback
        // checks isAdded before touching views.
        if (isAdded()) {
            flipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if(isAdded()) {
            // A null result with no error is still shown on the error screen, with a generic
            // message.
            mAutoDetails = (AutoDetails) controller.getResult();

            if(mAutoDetails != null) {
                fillImagesSlides(mAutoDetails);
                fillDetails(mAutoDetails);

                // Rebuilding the menu makes onCreateOptionsMenu add the actions, payment, edit and
                // report items for the newly loaded ad.
                getActivity().invalidateOptionsMenu();

                setShareData(mAutoDetails.getShareData());

                flipper.setDisplayedChild(CONTENT_LAYOUT);
            } else {
                error_text.setText("Не удалось получить данные. Повторите запрос позже.");
                flipper.setDisplayedChild(ERROR_LAYOUT);
            }
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if(isAdded()) {
            // Shows the controller's error text above the retry button.
            error_text.setText(controller.getErrorMessage());
            flipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }

    /**
     * Pages are built from a single URL list: the video thumbnail comes first if a video exists,
     * then every image URL in order.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private final ArrayList<String> imagesUrls = new ArrayList<>();
        private final AutoVideoReview autoVideoReview;

        public ImagePagerAdapter(AutoDetails autoDetails) {
            this.autoVideoReview = autoDetails.getVideoReview();

            if(autoVideoReview != null) {
                imagesUrls.add(autoVideoReview.getThumbUrl());
            }

            imagesUrls.addAll(autoDetails.getImages());
        }

        @Override
        public int getCount() {
            return imagesUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is enough to match a view
            // with its page.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A page counts as the video page when its URL equals the thumbnail URL. It is drawn
            // as the thumbnail with a centred play icon over it.
            if(autoVideoReview != null && imagesUrls.get(position).equals(autoVideoReview.getThumbUrl())) {
                FrameLayout frameLayout = new FrameLayout(getContext());

                ImageView imageView = new ImageView(getContext());
                frameLayout.addView(imageView);

                GlideApp.with(getContext())
                        .load(autoVideoReview.getThumbUrl())
                        .placeholder(R.drawable.image_loader_placeholder)
                        .apply(RequestOptions.centerCropTransform())
                        .into(imageView);

                ImageView playIcon = new ImageView(getContext());
                // The play icon is 60 by 60, converted through AndroidUtils.toDpi, and centred in
                // the frame.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        AndroidUtils.toDpi(getContext(), 60),
                        AndroidUtils.toDpi(getContext(), 60));
                layoutParams.gravity = Gravity.CENTER;
                playIcon.setLayoutParams(layoutParams);
                playIcon.setImageResource(android.R.drawable.ic_media_play);
                frameLayout.addView(playIcon);

                // Tapping the video page opens the video URL with any app that can view it.
                frameLayout.setOnClickListener(v -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(autoVideoReview.getVideoUrl()));
                    startActivity(intent);
                });

                container.addView(frameLayout, 0);

                return frameLayout;
            } else {

                ImageView imageView = new ImageView(getContext());
                // Tapping an image opens the gallery at this position with the full URL list. When
                // a video exists, the gallery also gets its URL and the thumbnail's index, which
                // is 0 because the thumbnail is added first.
                imageView.setOnClickListener(v -> {
                    Intent intent = new Intent(getActivity(), GalleryActivity.class);
                    intent.putExtra("images_url", imagesUrls);
                    intent.putExtra("select_image_index", position);

                    if(autoVideoReview != null) {
                        intent.putExtra("video_url", autoVideoReview.getVideoUrl());
                        intent.putExtra("video_image_index", imagesUrls.indexOf(autoVideoReview.getThumbUrl()));
                    }

                    startActivity(intent);
                });

                GlideApp.with(getContext())
                        .load(imagesUrls.get(position))
                        .placeholder(R.drawable.image_loader_placeholder)
                        .apply(RequestOptions.centerCropTransform())
                        .into(imageView);

                container.addView(imageView, 0);

                return imageView;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view created by instantiateItem once the pager no longer needs that
            // page.
            container.removeView((View) object);
        }
    }
}
