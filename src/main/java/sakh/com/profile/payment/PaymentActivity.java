/*
 * Shows the balance top-up page. On first creation it puts a PaymentWebViewFragment into the
 * content frame, passing it the payment URL from the launching intent and BaseController's API
 * base URL. The Up key closes the activity.
 */
package sakh.com.profile.payment;

import android.os.Bundle;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.payment.PaymentWebViewFragment;

/**
 * Balance top-up: the payment page at the "payment_url" extra, signed in with the account's token.
 */
public class PaymentActivity extends BaseActivity implements BaseActivity.UpPressListener {

    public static final String PAYMENT_URL = "payment_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Пополнение баланса");
        // This runs only on a fresh start. After recreation the fragment manager restores the
        // fragment itself, and replacing it here would swap that fragment for a new instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, PaymentWebViewFragment.newInstance(
                            getIntent().getStringExtra(PAYMENT_URL), BaseController.API_URL))
                    .commitAllowingStateLoss();
        }
        // The listener is added on every creation, including recreation, so Up keeps closing the
        // screen after a rotation.
        addUpPressListener(this);
    }

    @Override
    public boolean onUpKeyPressed() {
        finish();
        return true;
    }
}
