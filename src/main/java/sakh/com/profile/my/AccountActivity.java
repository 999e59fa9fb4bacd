/*
 * Hosts an AccountFragment under the title "Профиль", and Up closes the screen.
 */
package sakh.com.profile.my;

import android.os.Bundle;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;

public class AccountActivity extends BaseActivity implements BaseActivity.UpPressListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Профиль");
        // The fragment is added only on first creation, because the fragment manager restores it
        // after recreation.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, AccountFragment.newInstance())
                    .commitAllowingStateLoss();
        }
        addUpPressListener(this);
    }

    @Override
    public boolean onUpKeyPressed() {
        // Returning true marks Up as handled, and the screen finishes.
        finish();
        return true;
    }
}
