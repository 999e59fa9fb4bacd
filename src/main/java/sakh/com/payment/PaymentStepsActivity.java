/*
 * Hosts the payment step screens: on first creation it adds the opening PaymentStepFragment for
 * the URL and section passed in the intent, and it handles back and up presses by popping one step
 * off the fragment back stack, finishing the activity once no steps remain.
 */
package sakh.com.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;
import sakh.com.main.Section;

public class PaymentStepsActivity extends BaseActivity implements BaseActivity.UpPressListener {

    public final static int PAYMENT_REQUEST = 8238;

    public static final String PAYMENT_URL = "payment_url";
    public static final String APP_SECTION = "app_section";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        setTitle(intent.getStringExtra("title_activity"));

        if (savedInstanceState == null) {
            // The tag check keeps a first step already present in the fragment manager from being
            // added twice.
            if (getSupportFragmentManager().findFragmentByTag("first_step") == null) {
                // The section extra must be a Section constant name; Enum.valueOf throws on a null
                // or unknown name.
                final PaymentStepFragment firstStepFragment = PaymentStepFragment.newInstance(intent.getStringExtra(PAYMENT_URL), Enum.valueOf(Section.class, intent.getStringExtra(APP_SECTION)));
                getSupportFragmentManager().beginTransaction().add(R.id.content_frame, firstStepFragment, "first_step").commit();
            }
        }

        addUpPressListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back pops one pushed step at a time and closes the activity at the first step; returning
        // true consumes the key either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                getSupportFragmentManager().popBackStack();
            } else
                finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onUpKeyPressed() {
        // Up behaves like the back key: pop one step or finish, always reporting it handled.
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            getSupportFragmentManager().popBackStack();
        } else
            finish();
        return true;
    }
}
