/*
 * Shows a payment confirmation screen. It takes a request URL and a map of form values from its
 * arguments, registers itself as an observer of the shared PaymentCheckController and posts the
 * check request when the activity is created. The onStarted, onSucceeded and onFailed callbacks
 * switch a ViewFlipper between the waiting, content and error children. A successful check fills
 * the text views from PaymentCheck. The pay button sends the invoice id and key through
 * PaymentApplyController and finishes the host activity with RESULT_OK once that succeeds. The URL
 * and values are kept in instance state, so recreation and retry repeat the same request.
 */
package sakh.com.payment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;

import com.mivario.app.R;

import java.util.HashMap;

import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;

public class PaymentCheckFragment extends BaseFragment implements DataLoadListener
{
    /**
     * The same keys serve both the arguments bundle and the saved state bundle, so
     * onActivityCreated can read either source the same way.
     */
    private final static String VALUES_MAP = "values_map";
    private final static String POST_URL = "post_url";
    private final static String ADS_ID = "ads_id";

    /**
     * This empty map is replaced in onActivityCreated by the map from the arguments or from saved
     * state, and onSaveInstanceState writes it back.
     */
    private HashMap<String, String> mValuesMap = new HashMap<>();
    private String mUrl;

    private TextView mPaymentInvoiceView;
    private TextView mPaymentActionView;
    private TextView mPaymentSumView;
    private TextView mWalletSumView;
    private TextView mNoticeView;
    private TextView mErrorRequestText;
    private TextView mAccountNumberView;
    private TextView mHowToRechargeAccountView;
    private Button mRetryRequestButton;
    private Button mPayApplyButton;

    /**
     * These are child indexes of the ViewFlipper, so they must follow the order of its children in
     * fragment_payment_check.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    private PaymentCheckController mPaymentCheckModel;
    /**
     * Holds the last successful check result; the pay button and the recharge link both read it at
     * click time.
     */
    private PaymentCheck mPaymentCheck;

    private Toolbar mToolbar;
    private ViewFlipper mFlipper = null;

    /**
     * The values go into the arguments Bundle instead of fields, so the system can restore them
     * when it recreates the fragment.
     */
    public static PaymentCheckFragment newInstance(String postUrl, HashMap<String, String> values)
    {
        PaymentCheckFragment fragment = new PaymentCheckFragment();
        Bundle args = new Bundle();
        args.putSerializable(VALUES_MAP, values);
        args.putString(POST_URL, postUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A fresh start (no saved state) forces a new controller and drops any earlier one, while
        // recreation reuses the existing static instance.
        mPaymentCheckModel = PaymentCheckController.getInstance(savedInstanceState == null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putSerializable(VALUES_MAP, mValuesMap);
        outState.putString(POST_URL, mUrl);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The observer is removed before destroy() clears the static reference, so the next
        // getInstance call builds a new controller.
        if (mPaymentCheckModel != null)
        {
            mPaymentCheckModel.unregisterObserver(this);
            mPaymentCheckModel.destroy();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);

        // Registering before the request lets onStarted reach this fragment and show the waiting
        // child.
        mPaymentCheckModel.registerObserver(this);

        // A fresh start reads the arguments from newInstance, and recreation reads the bundle
        // written in onSaveInstanceState.
        if (savedInstanceState == null)
        {
            mValuesMap = (HashMap<String, String>) getArguments().getSerializable(VALUES_MAP);
            mUrl = getArguments().getString(POST_URL);
        }
        else
        {
            mValuesMap = (HashMap<String, String>) savedInstanceState.getSerializable(VALUES_MAP);
            mUrl = savedInstanceState.getString(POST_URL);
        }

        // The check is posted on every activity creation, including after recreation, so the
        // screen always shows fresh data.
        mPaymentCheckModel.paymentCheck(mUrl, mValuesMap);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.fragment_payment_check, container, false);

        mToolbar = rootView.findViewById(R.id.toolbar);

        mFlipper = rootView.findViewById(R.id.flipper);

        mPaymentInvoiceView = rootView.findViewById(R.id.payment_invoice);
        mPaymentActionView = rootView.findViewById(R.id.payment_action);
        mPaymentSumView = rootView.findViewById(R.id.payment_sum);
        mWalletSumView = rootView.findViewById(R.id.wallet_sum);
        mNoticeView = rootView.findViewById(R.id.notice_text);
        mAccountNumberView = rootView.findViewById(R.id.account_number);
        mHowToRechargeAccountView = rootView.findViewById(R.id.recharge_balance);

        mPayApplyButton = rootView.findViewById(R.id.payApply);
        mPayApplyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final PaymentApplyController paymentApplyModel = PaymentApplyController.getInstance();
                // Each click registers a new anonymous listener, which unregisters itself on both
                // success and failure, so it handles exactly one result.
                paymentApplyModel.registerObserver(new DataLoadListener()
                {
                    @Override
                    public void onStarted(final BaseController controller)
                    {
                    }

                    @Override
                    public void onSucceeded(BaseController controller)
                    {
                        paymentApplyModel.unregisterObserver(this);

                        // The isAdded guard skips the toast and finish when the fragment has
                        // already been detached by the time the response arrives.
                        if (isAdded())
                        {
                            Toast.makeText(PaymentCheckFragment.this.getContext(),
                                    "Оплата выполнена",
                                    Toast.LENGTH_SHORT).show();
                            // Setting RESULT_OK before finish() tells the calling activity that
                            // the payment went through.
                            PaymentCheckFragment.this.getActivity().setResult(Activity.RESULT_OK);
                            PaymentCheckFragment.this.getActivity().finish();
                        }
                    }

                    @Override
                    public void onFailed(final BaseController controller)
                    {
                        paymentApplyModel.unregisterObserver(this);

                        if (isAdded())
                        {
                            BaseActivity.showAlert(controller.getErrorMessage(),
                                    "Ошибка",
                                    PaymentCheckFragment.this.getContext());
                        }
                    }
                });
                paymentApplyModel.applyPayment(mPaymentCheck.getInvoiceId(), mPaymentCheck.getPaymentKey());
            }
        });

        mErrorRequestText = rootView.findViewById(R.id.error_text);
        mRetryRequestButton = rootView.findViewById(R.id.retry_button);
        mRetryRequestButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A retry sends the same URL and values again, and the flipper returns to the
                // waiting child through onStarted.
                mPaymentCheckModel.paymentCheck(mUrl, mValuesMap);
            }
        });

        return rootView;
    }

    @Override
    public void onStarted(final BaseController controller)
    {
        if (isAdded())
        {
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onSucceeded(final BaseController controller)
    {
        if (isAdded())
        {
            // A null result is treated as an error and shows the fixed message with the error
            // child.
            mPaymentCheck = (PaymentCheck) mPaymentCheckModel.getResult();
            if (mPaymentCheck != null)
            {
                mPaymentInvoiceView.setText(String.format("Подтверждение платежа №%s", mPaymentCheck.getInvoiceId()));
                mPaymentActionView.setText(String.format("Платеж: %s", mPaymentCheck.getInvoiceDescription()));
                // The int amount is formatted with %s, so 150 becomes "Сумма: 150 р.".
                mPaymentSumView.setText(String.format("Сумма: %s р.", mPaymentCheck.getAmount()));
                mWalletSumView.setText(String.format("На вашем счету: %s р.", mPaymentCheck.getPurse()));
                mAccountNumberView.setText(String.format("Номер вашего счета: %s", mPaymentCheck.getAccountId()));
                // The notice is shown only when funds are insufficient, and its text is replaced
                // only when the server sends a non-empty notice; otherwise the layout's own text
                // stays.
                mNoticeView.setVisibility(mPaymentCheck.isInsufficientFunds() ? View.VISIBLE : View.GONE);
                // The click listener is set again after every success and opens the recharge link
                // in an external viewer through ACTION_VIEW.
                mHowToRechargeAccountView.setOnClickListener(view ->
                {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(mPaymentCheck.getRechargeLink()));
                    startActivity(intent);
                });
                if (!TextUtils.isEmpty(mPaymentCheck.getNotice()))
                    mNoticeView.setText(mPaymentCheck.getNotice());
                mFlipper.setDisplayedChild(CONTENT_LAYOUT);
            }
            else
            {
                mErrorRequestText.setText("Не удалось получить данные. Повторите запрос позже.");
                mFlipper.setDisplayedChild(ERROR_LAYOUT);
            }
        }
    }

    @Override
    public void onFailed(final BaseController controller)
    {
        if (isAdded())
        {
            // Failures show the controller's own error message, and the retry button on the error
            // child repeats the request.
            mErrorRequestText.setText(controller.getErrorMessage());
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }
}
