/*
 * Renders one step of a multi-step payment form that the shared PaymentFormController loads from a
 * URL, and turns the user's input into the next screen. The fragment registers as the controller's
 * observer once its activity exists, requests the form for its URL, and switches a three-page
 * ViewFlipper between waiting, content and error as onStarted, onSucceeded and onFailed arrive.
 * onSucceeded builds widgets for each form element and records the input widgets in mItemsMap; the
 * pay button later reads them, checks required fields and passes the collected values to
 * PaymentCheckFragment. Picking a list entry instead pushes a deeper step or a web view onto the
 * back stack.
 */
package sakh.com.payment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.mivario.app.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import sakh.com.addform.FormItem;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.ContentHelper;
import sakh.com.main.DataLoadListener;
import sakh.com.main.Section;
import sakh.com.utils.AndroidUtils;

public class PaymentStepFragment extends BaseFragment implements DataLoadListener {

    /**
     * Child indices of mFlipper, so they must match the order of the flipper's children in
     * fragment_add_form: waiting page first, then the form, then the error page.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    /**
     * Keys for the saved-instance bundle only; the first launch reads the URL from the
     * "payment_url" argument that newInstance writes instead.
     */
    public static final String STEP_URL = "step_url";
    public static final String APP_SECTION = "app_section";
    private Section mAppSection = null;

    /**
     * Maps each input widget (EditText, Spinner or CheckBox) to the form element it was built
     * from, so the pay button can read each widget's value and look up the element's name,
     * required flag and datasource. List and HTML elements are never put here, so they contribute
     * no submitted value.
     */
    private final HashMap<View, PaymentFormItem> mItemsMap = new HashMap<>();
    /**
     * Filled afresh on each pay click with element name to non-empty value, then handed to
     * PaymentCheckFragment.
     */
    private final HashMap<String, String> mValuesMap = new HashMap<>();

    private Toolbar mToolbar;
    private TextView mStepTitle = null;
    private View mLayoutDivider = null;
    private String mUrl = null;

    private ViewFlipper mFlipper = null;
    private LinearLayout mAddFormLayout = null;
    private Button mPayButton = null;
    private TextView mErrorRequestText;
    private Button mRetryRequestButton;

    private ProgressDialog mProgressDlg = null;

    /**
     * Shared controller instance; this fragment reads its result from it rather than from the
     * callback argument, so it must be registered before the request is made.
     */
    private PaymentFormController mPaymentFormModel;

    /**
     * The section is set directly on the instance instead of through the arguments bundle; after
     * recreation it comes back from the saved state in onActivityCreated.
     */
    public static PaymentStepFragment newInstance(String url, Section section) {
        PaymentStepFragment fragment = new PaymentStepFragment();
        fragment.setSection(section);

        Bundle args = new Bundle();
        args.putString("payment_url", url);
        fragment.setArguments(args);
        return fragment;
    }

    public void setSection(Section section) {
        mAppSection = section;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPaymentFormModel = PaymentFormController.getInstance();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registerObserver call in onActivityCreated so the singleton controller
        // stops calling back into a fragment whose views are gone.
        if (mPaymentFormModel != null)
            mPaymentFormModel.unregisterObserver(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final BaseActivity baseActivity = (BaseActivity) getActivity();
        baseActivity.setToolbar(mToolbar);
        baseActivity.getDrawerToggle().setDrawerIndicatorEnabled(false);
        // Registration comes before getPaymentForm below so that onStarted and the result
        // callbacks reach this fragment.
        mPaymentFormModel.registerObserver(this);

        if (savedInstanceState == null) {
            mUrl = getArguments().getString("payment_url");
        } else {
            mUrl = savedInstanceState.getString(STEP_URL);
            // The section is stored as its string in onSaveInstanceState and parsed back here;
            // Enum.valueOf throws if the stored string is not a Section constant name.
            mAppSection = Enum.valueOf(Section.class, savedInstanceState.getString(APP_SECTION));
        }

        // Drops widget mappings from any earlier view so submission only reads widgets built for
        // the current request.
        mItemsMap.clear();

        mPaymentFormModel.getPaymentForm(mUrl);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mAppSection must be non-null here, otherwise toString throws; newInstance and the
        // restore path above are what set it.
        outState.putString(APP_SECTION, mAppSection.toString());
        outState.putString(STEP_URL, mUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_form, container, false);

        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        mFlipper = ((ViewFlipper) rootView.findViewById(R.id.flipper));
        mStepTitle = (TextView) rootView.findViewById(R.id.stepTitle);
        mLayoutDivider = rootView.findViewById(R.id.layoutDivider);
        mAddFormLayout = (LinearLayout) rootView.findViewById(R.id.settingsFormLayout);
        mPayButton = (Button) rootView.findViewById(R.id.addAdsButton);
        mErrorRequestText = (TextView) rootView.findViewById(R.id.error_text);
        mRetryRequestButton = (Button) rootView.findViewById(R.id.retry_button);
        // Retry simply repeats the request for the same URL; onStarted then switches back to the
        // waiting page.
        mRetryRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPaymentFormModel.getPaymentForm(mUrl);
            }
        });

        // Collects a value from each registered widget, stops with an alert at the first required
        // element found empty, and otherwise opens the check step with the collected values. The
        // map is a HashMap, so fields are visited in hash order, not in on-screen order, which
        // decides which missing field is reported.
        mPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mValuesMap.clear();
                for (Map.Entry<View, PaymentFormItem> entry : mItemsMap.entrySet()) {
                    final String name = entry.getValue().name;
                    String value = null;

                    // Exact class comparison: the widgets are created as plain EditText, Spinner
                    // and CheckBox, and the Calendar element's date field is an EditText, so its
                    // text is read here too.
                    if (entry.getKey().getClass() == EditText.class) {
                        value = ((EditText) entry.getKey()).getText().toString();
                    } else if (entry.getKey().getClass() == Spinner.class) {
                        final int selectedItemPosition = ((Spinner) entry.getKey()).getSelectedItemPosition();

                        // Position 0 is the hint entry inserted in onSucceeded, so it leaves value
                        // null. For a datasource of hint, A, B, selecting position 2 submits B's
                        // key.
                        if (selectedItemPosition != 0) {
                            value = entry.getValue().datasource.get(selectedItemPosition).getKey();
                        }
                    } else if (entry.getKey().getClass() == CheckBox.class) {
                        // A checkbox submits "1" when checked and "0" otherwise; "0" counts as
                        // empty, so an unchecked required box fails the check and an unchecked
                        // optional one is skipped.
                        value = String.valueOf(boolToInt(((CheckBox) entry.getKey()).isChecked()));
                    }

                    if (!checkRequire(entry.getValue(), value)) {
                        return;
                    }

                    // Null, empty and "0" are all left out of the submitted values, matching what
                    // checkRequire treats as missing; a typed "0" in a text field is therefore
                    // dropped too.
                    if (value == null || value.length() == 0 || value.equals("0")) {
                        continue;
                    }
                    mValuesMap.put(name, value);
                }

                final FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // The new step gets the same URL plus the collected values and replaces this
                // fragment, with the back stack entry letting the back key return to this form.
                transaction.replace(R.id.content_frame, PaymentCheckFragment.newInstance(mUrl, mValuesMap), "step");
                transaction.addToBackStack("steps_stack");
                transaction.commit();
            }
        });

        return rootView;
    }

    private int boolToInt(boolean b) {
        return b ? 1 : 0;
    }

    /**
     * Dismisses and forgets the dialog so a repeated call does nothing.
     */
    private void hideProgress() {
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
            mProgressDlg = null;
        }
    }

    /**
     * Returns false and shows an alert naming the element's description when a required element
     * has null, empty or "0" input; non-required elements always pass.
     */
    private boolean checkRequire(PaymentFormItem item, String userInput) {
        if (item.require && (userInput == null || userInput.equals("0") || userInput.length() == 0)) {
            BaseActivity.showAlert(String.format("Незаполнено обязательное поле \"%s\"!", item.description), "Ошибка", getActivity());
            return false;
        }
        return true;
    }

    @Override
    public void onStarted(BaseController controller) {
        // isAdded guards against callbacks from the shared controller arriving while the fragment
        // is detached, when its views and activity are not usable.
        if (isAdded())
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if (isAdded()) {
            // The callback argument is ignored; the parsed step is read from the controller, and a
            // null result is treated as a failed load below.
            final PaymentFormStep stepData = (PaymentFormStep) mPaymentFormModel.getResult();
            if (stepData != null) {
                // Non-pay steps show the step description as a title; a PayForm step hides title
                // and divider and shows the pay button, labelled with the server text or a default
                // label when that text is null or empty.
                if (stepData.getType() != PaymentFormStep.StepType.PayForm) {
                    mStepTitle.setText(stepData.getDescription());
                } else {
                    mStepTitle.setVisibility(View.GONE);
                    mLayoutDivider.setVisibility(View.GONE);
                    mPayButton.setVisibility(View.VISIBLE);
                    if (stepData.getApplyButtonText() != null && !stepData.getApplyButtonText().isEmpty())
                        mPayButton.setText(stepData.getApplyButtonText());
                    else
                        mPayButton.setText("Оплатить");
                }

                // Widgets are appended to mAddFormLayout in the element order of the step, each
                // element contributing an optional label, its widget, an optional small comment
                // and, on pay forms, an optional gray divider.
                for (PaymentFormItem item : stepData.getFormElements()) {
                    TextView txtView = null;

                    // Checkboxes carry their description as their own text, so they get no
                    // separate label.
                    if (item.description != null && item.type != FormItem.ElementType.CheckBox) {
                        txtView = new TextView(getActivity());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(AndroidUtils.toDpi(getContext(), 5), 0, 0, 0);
                        txtView.setLayoutParams(params);
                        txtView.setText(item.description);
                        mAddFormLayout.addView(txtView);
                    }

                    EditText edittext = null;
                    switch (item.type) {
                        case List:
                            final FormListAdapter listAdapter = new FormListAdapter(getActivity(), item.datasource);

                            ListView list = new ListView(getActivity());
                            list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            list.setAdapter(listAdapter);
                            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    // An entry without its own URL leads to another form step
                                    // whose URL is this step's URL plus "/" and the entry key, for
                                    // example base URL ".../pay" and key "42" give ".../pay/42";
                                    // an entry with a URL opens it in a web view with its cookie
                                    // URL.
                                    if (TextUtils.isEmpty(listAdapter.getItem(i).getUrl())) {
                                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                        transaction.replace(R.id.content_frame, PaymentStepFragment.newInstance(mUrl + "/" + listAdapter.getItem(i).getKey(), mAppSection), "step");
                                        transaction.addToBackStack("steps_stack");
                                        transaction.commit();
                                    } else {
                                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                        transaction.replace(R.id.content_frame, PaymentWebViewFragment.newInstance(listAdapter.getItem(i).getUrl(), listAdapter.getItem(i).getCookieUrl()), "step");
                                        transaction.addToBackStack("steps_stack");
                                        transaction.commit();
                                    }
                                }
                            });
                            list.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    // Asks the parent not to take over the gesture, so this nested
                                    // list can scroll on its own inside the form; returning false
                                    // lets the list handle the touch normally.
                                    v.getParent().requestDisallowInterceptTouchEvent(true);
                                    return false;
                                }
                            });

                            mAddFormLayout.addView(list);
                            break;
                        case Input:
                            edittext = new EditText(getActivity());
                            if (item.value != null)
                                edittext.setText(item.value);

                            TableRow.LayoutParams params = new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(0, AndroidUtils.toDpi(getContext(), 2), 0, AndroidUtils.toDpi(getContext(), 2));
                            edittext.setLayoutParams(params);
                            edittext.setBackgroundResource(R.drawable.rounded_edittext);

                            // Only String and Int data types set an input type; any other type
                            // keeps the EditText default.
                            switch (item.dataType) {
                                case String:
                                    edittext.setInputType(InputType.TYPE_CLASS_TEXT);
                                    break;
                                case Int:
                                    edittext.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                    break;
                            }
                            mItemsMap.put(edittext, item);
                            mAddFormLayout.addView(edittext);
                            break;
                        case Select:
                            // Empty hint entry at position 0 stands for "nothing selected"
                            item.datasource.add(0, new PaymentItemKeyData(true, ""));

                            final SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, item.datasource);
                            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            final Spinner spinner = new Spinner(getActivity());

                            params = new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(0, AndroidUtils.toDpi(getContext(), 2), 0, AndroidUtils.toDpi(getContext(), 2));
                            spinner.setLayoutParams(params);
                            spinner.setBackgroundResource(R.drawable.rounded_spinner);
                            spinner.setAdapter(spinnerAdapter);
                            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    // The hint entry is drawn in gray at normal weight so it reads
                                    // as a placeholder rather than a chosen value.
                                    if (spinnerAdapter.getItem(i).isHint) {
                                        ((TextView) view).setTextColor(Color.rgb(121, 121, 121));
                                        ((TextView) view).setTextSize(18);
                                        ((TextView) view).setTypeface(null, Typeface.NORMAL);
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                            if (item.value != null)
                                spinner.setSelection(Integer.parseInt(item.value));
                            mItemsMap.put(spinner, item);
                            mAddFormLayout.addView(spinner);
                            break;
                        case CheckBox:
                            final CheckBox cbox = new CheckBox(getActivity());
                            cbox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            cbox.setText(item.description);
                            // Only the exact string "true" starts the box checked; null or any
                            // other text leaves it unchecked.
                            cbox.setChecked("true".equals(item.value) ? true : false);
                            mItemsMap.put(cbox, item);
                            mAddFormLayout.addView(cbox);
                            break;
                        case HTML:
                            txtView = new TextView(getActivity());
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(AndroidUtils.toDpi(getContext(), 5), 0, 0, 0);
                            txtView.setLayoutParams(layoutParams);
                            // The element's data is rendered as HTML, and LinkMovementMethod makes
                            // any links in it tappable.
                            txtView.setText(Html.fromHtml(item.data));
                            txtView.setMovementMethod(LinkMovementMethod.getInstance());
                            mAddFormLayout.addView(txtView);
                            break;
                        case Calendar:
                            final EditText dateSelector = new EditText(getActivity());

                            TableRow.LayoutParams params2 = new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            params2.setMargins(0, AndroidUtils.toDpi(getContext(), 2), 0, AndroidUtils.toDpi(getContext(), 2));
                            dateSelector.setLayoutParams(params2);
                            dateSelector.setBackgroundResource(R.drawable.rounded_edittext);
                            // Not focusable, so tapping opens the date picker below instead of a
                            // keyboard, and the field is filled only from the picker or the
                            // element's initial value.
                            dateSelector.setFocusable(false);
                            dateSelector.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // The picker starts at the date parsed from the element's
                                        // initial value; if parsing throws a ParseException, the
                                        // trace is printed and no picker is shown.
                                        Calendar curDate = ContentHelper.getCalendarFromString(item.value, "ddd.MM.yyyy");
                                        int year = curDate.get(Calendar.YEAR);
                                        int month = curDate.get(Calendar.MONTH);
                                        int day = curDate.get(Calendar.DAY_OF_MONTH);
                                        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                                            @Override
                                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                                // DatePicker months are zero-based, hence month + 1,
                                                // and parts are not zero-padded: day 5, month index
                                                // 2 and year y give "5.3.y".
                                                dateSelector.setText(String.format("%s.%s.%s", day, month + 1, year));
                                            }
                                        }, year, month, day);
                                        datePickerDialog.setTitle("Выберите дату");
                                        datePickerDialog.show();
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            if (item.value != null)
                                dateSelector.setText(item.value);
                            mItemsMap.put(dateSelector, item);
                            mAddFormLayout.addView(dateSelector);
                            break;
                    }

                    // The comment text is drawn at size 10 beneath the element's widget.
                    if (item.comment != null) {
                        txtView = new TextView(getActivity());
                        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params2.setMargins(AndroidUtils.toDpi(getContext(), 5), 0, 0, 0);
                        txtView.setLayoutParams(params2);
                        txtView.setTextSize(10);
                        txtView.setText(item.comment);
                        mAddFormLayout.addView(txtView);
                    }

                    // Dividers appear only on PayForm steps, and an element can opt out with
                    // noDivider.
                    if (stepData.getType() == PaymentFormStep.StepType.PayForm) {
                        if (!item.noDivider) {
                            View hr = new View(getActivity());
                            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                            params2.setMargins(0, AndroidUtils.toDpi(getContext(), 5), 0, AndroidUtils.toDpi(getContext(), 5));
                            hr.setLayoutParams(params2);
                            hr.setBackgroundColor(Color.GRAY);
                            mAddFormLayout.addView(hr);
                        }
                    }
                }
                mFlipper.setDisplayedChild(CONTENT_LAYOUT);
            } else {
                // A successful request with no parsed step is shown as an error page with a fixed
                // retry-later message.
                mErrorRequestText.setText("Не удалось получить данные. Повторите запрос позже.");
                mFlipper.setDisplayedChild(ERROR_LAYOUT);
            }
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if (isAdded()) {
            // Clears any progress dialog before showing the controller's error message on the
            // error page.
            hideProgress();
            mErrorRequestText.setText(controller.getErrorMessage());
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }

    /**
     * ArrayAdapter over the element's datasource; getItems exposes the same list it was built
     * with, and the overrides only pass through to ArrayAdapter.
     */
    class SpinnerAdapter extends ArrayAdapter<PaymentItemKeyData> {
        ArrayList<PaymentItemKeyData> objects;

        public SpinnerAdapter(Context context, int textViewResourceId, ArrayList<PaymentItemKeyData> objects) {
            super(context, textViewResourceId, objects);
            this.objects = objects;
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        public ArrayList<PaymentItemKeyData> getItems() {
            return objects;
        }


        @Override
        public PaymentItemKeyData getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }
    }

    /**
     * Backs the List element's ListView; item ids are simply positions and rows show each entry's
     * toString.
     */
    private class FormListAdapter extends BaseAdapter {
        private final LayoutInflater layoutInflater;
        private final ArrayList<PaymentItemKeyData> data;

        public FormListAdapter(Context context, ArrayList<PaymentItemKeyData> data) {
            this.data = data;

            // Looks up the inflater by the system service name string for LAYOUT_INFLATER_SERVICE.
            layoutInflater = (LayoutInflater) context.getSystemService("layout_inflater");
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public PaymentItemKeyData getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates a fresh row each time rather than reusing the passed view, then sets black
            // text from the entry's toString.
            view = layoutInflater.inflate(android.R.layout.simple_list_item_1, null);
            ((TextView) view.findViewById(android.R.id.text1)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(i).toString());
            return view;
        }
    }
}
