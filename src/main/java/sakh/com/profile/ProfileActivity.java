/*
 * Screen that shows the profile of the login passed in the intent extra USER_PROFILE_LOGIN. It
 * adds ProfileFragment only on first creation, because the fragment manager restores it on
 * recreation. It closes itself on the up action.
 */
package sakh.com.profile;

import android.os.Bundle;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;

public class ProfileActivity extends BaseActivity implements BaseActivity.UpPressListener {
    public static final String USER_PROFILE_LOGIN = "user_profile_login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Профиль");
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, ProfileFragment.newInstance(getIntent().getStringExtra(USER_PROFILE_LOGIN)))
                    .commitAllowingStateLoss();
        }
        addUpPressListener(this);
    }

    @Override
    public boolean onUpKeyPressed() {
        // Returning true marks the up press as handled after closing the screen.
        finish();
        return true;
    }
}
