/*
 * Bottom-sheet dialog that loads and shows the contacts for a vacancy, resume or board item. The
 * id and type travel in the fragment arguments from getInstance to onCreate, which registers the
 * dialog as an observer of the shared ContactsController. onResume starts the request, and the
 * controller's onStarted, onSucceeded and onFailed callbacks switch a ViewFlipper between wait,
 * content, error and payment pages. On success either the payment text and button are shown, or
 * the names, phones and e-mails are bound, with extra entries added as tappable views that open
 * the dialer or mail app. Dismissing unregisters and destroys the controller.
 */
package sakh.com.job.contacts;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mivario.app.R;

import java.util.ArrayList;
import java.util.List;

import sakh.com.analytics.Analytics;
import sakh.com.job.company.JobCompanyDetailsActivity;
import sakh.com.main.BaseController;
import sakh.com.main.DataLoadListener;

public class DialogFragmentContacts extends BottomSheetDialogFragment implements DataLoadListener {

    /**
     * Argument keys; the type is stored by enum name so it can travel as a string in the Bundle.
     */
    private static final String CONTACT_ID = "CONTACT_ID";
    private static final String CONTACT_TYPE = "CONTACT_TYPE";
    private static final int CONTACT_TEXT_SIZE_SP = 16;

    /**
     * ViewFlipper child indexes; they must match the order of the flipper's children in
     * dialog_fragment_contacts.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;
    private static final int NEED_PAYMENT_LAYOUT = 3;

    private ViewFlipper flipper;
    private TextView errorText;
    private Button retryBtn;
    private ContactsController contactsController;
    private TextView contactName;
    private TextView companyName;
    private LinearLayout companyNameLayout;
    private LinearLayout phoneLayout;
    private TextView phone;
    private LinearLayout phoneListLayout;
    private LinearLayout emailLayout;
    private TextView email;
    private LinearLayout emailListLayout;
    private String id;
    /**
     * Values already added as extra views, kept across repeated onSucceeded calls so rebinding
     * does not append the same phone or e-mail twice.
     */
    private List<String> extraPhones;
    private List<String> extraEmails;
    private Button closeBtn;
    private ContactType type;
    private Button mPaymentButton;
    private TextView mPaymentText;
    /**
     * Last parsed result; the payment and company click handlers read it, and onResume skips a new
     * request while it is set.
     */
    private Contacts mContacts;

    /**
     * The type is stored via name() so onCreate can restore it with valueOf.
     */
    public static DialogFragmentContacts getInstance(final String id, final ContactType type) {
        final DialogFragmentContacts fragment = new DialogFragmentContacts();
        final Bundle args = new Bundle();
        args.putString(CONTACT_ID, id);
        args.putString(CONTACT_TYPE, type.name());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            id = getArguments().getString(CONTACT_ID, "");
            // valueOf needs the exact enum name written by getInstance.
            type = ContactType.valueOf(getArguments().getString(CONTACT_TYPE));
        }
        // A fresh controller is created only on first creation; after re-creation from saved state
        // the existing instance, with any result it already holds, is reused.
        contactsController = ContactsController.getInstance(savedInstanceState == null);
        // Registering makes this fragment receive the controller's onStarted, onSucceeded and
        // onFailed callbacks.
        contactsController.registerObserver(this);

        // Sends an analytics view event whose payload is a one-key JSON object string.
        String eventCategory = "\u0420\u0430\u0431\u043e\u0442\u0430";
        String eventLabel = "\u041f\u0440\u043e\u0441\u043c\u043e\u0442\u0440";

        Analytics.trackEventToYandex(eventCategory,
                String.format("{\"%s\": \"%s\"}", "\u041a\u043e\u043d\u0442\u0430\u043a\u0442\u044b", eventLabel));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = View.inflate(getContext(), R.layout.dialog_fragment_contacts, null);
        flipper = (ViewFlipper) view.findViewById(R.id.flipper);
        errorText = (TextView) view.findViewById(R.id.error_text);
        retryBtn = (Button) view.findViewById(R.id.retry_button);
        // Retry reruns the same request; the controller's callbacks then move the flipper off the
        // error page.
        retryBtn.setOnClickListener(v -> contactsController.getContacts(id, type));
        contactName = (TextView) view.findViewById(R.id.contact_name);
        companyName = (TextView) view.findViewById(R.id.company_name);
        companyNameLayout = (LinearLayout) view.findViewById(R.id.company_name_layout);
        phoneLayout = (LinearLayout) view.findViewById(R.id.phone_layout);
        phoneListLayout = (LinearLayout) view.findViewById(R.id.phones);
        phone = (TextView) view.findViewById(R.id.phone);
        emailLayout = (LinearLayout) view.findViewById(R.id.email_layout);
        emailListLayout = (LinearLayout) view.findViewById(R.id.emails);
        email = (TextView) view.findViewById(R.id.email);
        closeBtn = (Button) view.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(v -> dismiss());
        mPaymentButton = (Button) view.findViewById(R.id.payment_button);
        // Opens the payment URL in any app that handles ACTION_VIEW and closes the dialog; the
        // analytics event is sent whether or not payment data is held.
        mPaymentButton.setOnClickListener(v -> {
                    if(mContacts != null && mContacts.getPayment()!= null){
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(mContacts.getPayment().getUrl()));
                        startActivity(i);
                        dismiss();
                    }
                    Analytics.trackEventToYandex("\u0420\u0430\u0431\u043e\u0442\u0430",
                            String.format("{\"%s\": {\"%s\":\"%s\"}}",
                                    "\u041a\u043e\u043d\u0442\u0430\u043a\u0442\u044b",
                                    "\u041d\u0430\u0436\u0430\u0442\u0430 \u043a\u043d\u043e\u043f\u043a\u0430",
                                    "\u041e\u043f\u043b\u0430\u0442\u0438\u0442\u044c"));
                }
        );
        mPaymentText = (TextView) view.findViewById(R.id.payment_text);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests only when there is an id and nothing is loaded yet; otherwise it rebinds from
        // the controller's stored result, e.g. when returning from the dialer.
        if (!TextUtils.isEmpty(id) && mContacts == null) {
            contactsController.getContacts(id, type);
        } else {
            onSucceeded(contactsController);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Unregistering and then destroy clears the static controller, so the next dialog's
        // getInstance builds a new one.
        contactsController.unregisterObserver(this);
        contactsController.destroy();
    }

    @Override
    public void onStarted(BaseController controller) {
        // Callbacks can arrive after the fragment is detached; the isAdded check keeps them from
        // touching views then.
        if (isAdded()) {
            flipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if (isAdded()) {
            // The result is cast to Contacts, matching what ContactsResponse.getContent returns.
            mContacts = (Contacts) contactsController.getResult();
            if(mContacts.isNeedPayment()){
                // The two-argument fromHtml exists only from API 24 (N); older devices use the
                // one-argument form. Both render the server's HTML payment text.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    mPaymentText.setText(Html.fromHtml(mContacts.getPayment().getText(),Html.FROM_HTML_MODE_LEGACY));
                }else {
                    mPaymentText.setText(Html.fromHtml(mContacts.getPayment().getText()));
                }
                flipper.setDisplayedChild(NEED_PAYMENT_LAYOUT);
            }else {
                // Null or empty names hide their rows instead of showing a blank line.
                if (mContacts.getmCompanyName() == null || mContacts.getmCompanyName().equals("")) {
                    companyNameLayout.setVisibility(View.GONE);
                } else {
                    companyNameLayout.setVisibility(View.VISIBLE);
                    companyName.setText(mContacts.getmCompanyName());
                }
                if (mContacts.getmContactName() == null || mContacts.getmContactName().equals("")) {
                    contactName.setVisibility(View.GONE);
                } else {
                    contactName.setVisibility(View.VISIBLE);
                    contactName.setText(mContacts.getmContactName());
                }
                // Opens company details with the company id. The reorder flag brings an existing
                // instance of that activity to the front instead of stacking a new one. An
                // analytics event is then logged.
                companyNameLayout.setOnClickListener(view -> {
                    Intent intent = new Intent(getActivity(), JobCompanyDetailsActivity.class);
                    intent.putExtra("company_id", mContacts.getCompanyId());
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    getActivity().startActivity(intent);

                    String eventCategory = "\u0420\u0430\u0431\u043e\u0442\u0430";

                    Analytics.trackEventToYandex(eventCategory, String.format("{\"%s\": {\"%s\":\"%s\"}}",
                            "\u041a\u043e\u043d\u0442\u0430\u043a\u0442\u044b",
                            "\u041d\u0430\u0436\u0430\u0442\u0430 \u043a\u043d\u043e\u043f\u043a\u0430",
                            "\u0414\u0435\u0442\u0430\u043b\u0438 \u043a\u043e\u043c\u043f\u0430\u043d\u0438\u0438"));
                });

                if (mContacts.getmPhones() == null || mContacts.getmPhones().isEmpty()) {
                    phoneLayout.setVisibility(View.GONE);
                } else {
                    phoneLayout.setVisibility(View.VISIBLE);
                    // The shown first line joins number and comment via getFullString, but clicks
                    // dial the raw number at the same index, so this list must stay in the order
                    // of getmPhones.
                    ArrayList<String> list = new ArrayList<>();
                    for(Contacts.Phone current : mContacts.getmPhones()){
                        list.add(current.getFullString());
                    }
                    fillViewFromList(StringsType.PHONES, phone, list);
                }

                if (mContacts.getmEmails() == null || mContacts.getmEmails().isEmpty()) {
                    emailLayout.setVisibility(View.GONE);
                } else {
                    emailLayout.setVisibility(View.VISIBLE);
                    fillViewFromList(StringsType.EMAILS, email, mContacts.getmEmails());
                }
                flipper.setDisplayedChild(CONTENT_LAYOUT);
            }
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if (isAdded()) {
            errorText.setText(controller.getErrorMessage());
            flipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }

    /**
     * Puts the first item into the fixed TextView and appends items two onward as new TextViews to
     * the matching list layout, copying its color and layout params with a 16 sp size. Extra
     * phones show the bare number without the comment.
     */
    private void fillViewFromList(StringsType type, TextView textView, ArrayList<String> list) {
        // An empty first string hides the whole section even if later items exist. For phones
        // getFullString yields at least a space, so only e-mails can reach that case here.
        if (list == null || list.isEmpty() || list.get(0).isEmpty()) {
            setLayoutVisibility(textView, View.GONE);
        } else {
            textView.setText(list.get(0));
            if(type == StringsType.PHONES){
                setOpenOnClick(textView, textView.getId(), mContacts.getmPhones().get(0).getPhoneNumber());
            }else {
                setOpenOnClick(textView, textView.getId(), list.get(0));
            }
            if (list.size() > 1) {
                List<String> listForExtraStrings;
                LinearLayout layout;
                if (type == StringsType.PHONES) {
                    // Created on first need and then kept for later rebinds.
                    if (extraPhones == null) {
                        extraPhones = new ArrayList<>();
                    }
                    listForExtraStrings = extraPhones;
                    layout = phoneListLayout;
                } else {
                    if (extraEmails == null) {
                        extraEmails = new ArrayList<>();
                    }
                    listForExtraStrings = extraEmails;
                    layout = emailListLayout;
                }
                for (int i = 1; i < list.size(); i++) {
                    String value;
                    if (type == StringsType.PHONES) {
                        value = mContacts.getmPhones().get(i).getPhoneNumber();
                    } else {
                        value = list.get(i);
                    }
                    // Values are skipped if already present, both within one list and across
                    // rebinds; e.g. e-mails [a, b, b] add a single extra view for b.
                    if (!listForExtraStrings.contains(value)) {
                        listForExtraStrings.add(value);

                        TextView extraText = new TextView(getContext());
                        extraText.setTextColor(textView.getCurrentTextColor());
                        extraText.setTextSize(TypedValue.COMPLEX_UNIT_SP, CONTACT_TEXT_SIZE_SP);
                        extraText.setText(value);
                        extraText.setLayoutParams(textView.getLayoutParams());

                        // Extra views get the base view's id because setOpenOnClick picks dial or
                        // mail by that id.
                        setOpenOnClick(extraText, textView.getId(), value);

                        layout.addView(extraText);
                    }
                }
            }
            // Shows the section again in case an earlier binding hid it.
            setLayoutVisibility(textView, View.VISIBLE);
        }
    }

    /**
     * The passed id, not the view, selects the action, which lets extra views reuse the base
     * view's id. Phone ids build a tel: URI for ACTION_DIAL, which opens the dialer without
     * placing the call. E-mail ids build a mailto: URI for ACTION_SENDTO. Each then logs an
     * analytics event, and any other id does nothing.
     */
    private void setOpenOnClick(TextView textView, int id, String value) {
        textView.setOnClickListener(view -> {
            String data;
            Intent intent;
            switch (id) {
                case R.id.phone:
                    intent = new Intent(Intent.ACTION_DIAL);
                    data = "tel:";
                    intent.setData(Uri.parse(String.format(data + "%s", value)));
                    startActivity(intent);
                    Analytics.trackEventToYandex("\u0420\u0430\u0431\u043e\u0442\u0430",
                            String.format("{\"%s\": {\"%s\":\"%s\"}}",
                                    "\u041a\u043e\u043d\u0442\u0430\u043a\u0442\u044b",
                                    "\u041d\u0430\u0436\u0430\u0442\u0430 \u043a\u043d\u043e\u043f\u043a\u0430",
                                    "\u041f\u043e\u0437\u0432\u043e\u043d\u0438\u0442\u044c"));
                    break;
                case R.id.email:
                    intent = new Intent(Intent.ACTION_SENDTO);
                    data = "mailto:";
                    intent.setData(Uri.parse(String.format(data + "%s", value)));
                    // Starts the mail app in a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    Analytics.trackEventToYandex("\u0420\u0430\u0431\u043e\u0442\u0430",
                            String.format("{\"%s\": {\"%s\":\"%s\"}}",
                                    "\u041a\u043e\u043d\u0442\u0430\u043a\u0442\u044b",
                                    "\u041d\u0430\u0436\u0430\u0442\u0430 \u043a\u043d\u043e\u043f\u043a\u0430",
                                    "\u041d\u0430\u043f\u0438\u0441\u0430\u0442\u044c \u043f\u0438\u0441\u044c\u043c\u043e"));
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Maps the base TextView to its enclosing section layout, so the whole section is hidden or
     * shown rather than just the text.
     */
    private void setLayoutVisibility(TextView textView, int visibility) {
        switch (textView.getId()) {
            case R.id.phone:
                phoneLayout.setVisibility(visibility);
                break;
            case R.id.email:
                emailLayout.setVisibility(visibility);
                break;
            default:
                break;
        }
    }

    /**
     * Selects which backing list, list layout and value source fillViewFromList uses.
     */
    private enum StringsType {
        PHONES,
        EMAILS
    }

    /**
     * Chooses the endpoint in ContactsController; it travels in the fragment arguments by name.
     */
    public enum ContactType{
        VACANCY,
        RESUME,
        BOARD
    }
}
