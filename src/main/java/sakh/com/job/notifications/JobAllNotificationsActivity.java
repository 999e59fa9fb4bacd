/*
 * Screen that shows JobAllNotificationsFragment in the content frame and makes the toolbar Up
 * action behave like Back.
 */
package sakh.com.job.notifications;

import android.os.Bundle;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;

public class JobAllNotificationsActivity extends BaseActivity implements BaseActivity.UpPressListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores it and another replace would swap in a new instance.
        if (savedInstanceState == null) {
            setTitle("Все уведомления");

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, JobAllNotificationsFragment.newInstance())
                    .commitAllowingStateLoss();
        }

        // The listener is registered on every creation, including recreation.
        addUpPressListener(this);
    }

    @Override
    public boolean onUpKeyPressed() {
        onBackPressed();
        return true;
    }
}
