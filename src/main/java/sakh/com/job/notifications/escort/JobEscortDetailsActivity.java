/*
 * Screen that hosts the cover-letter details fragment, passing it the notification id and type
 * from the launching intent and keeping both across recreation.
 */
package sakh.com.job.notifications.escort;

import android.os.Bundle;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;

public class JobEscortDetailsActivity extends BaseActivity {

    private int mNotificationId = -1;
    private String mNotificationType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addUpPressListener(() -> {
            finish();
            return true;
        });

        // On first creation the fragment is added once. After recreation the fragment manager
        // restores the fragment itself, so only the two fields are read back.
        if (savedInstanceState == null) {
            // -1 marks a missing id, and the fragment then starts no load.
            mNotificationId = getIntent().getIntExtra("INVITATION_ID", -1);
            mNotificationType = getIntent().getStringExtra("NOTIFICATION_TYPE");
            setTitle("Сопроводительное письмо");
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, JobEscortDetailsFragment.newInstance(mNotificationId, mNotificationType))
                    .commitAllowingStateLoss();
        } else {
            mNotificationId = savedInstanceState.getInt("INVITATION_ID", -1);
            mNotificationType = savedInstanceState.getString("NOTIFICATION_TYPE");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("INVITATION_ID", mNotificationId);
        outState.putString("NOTIFICATION_TYPE", mNotificationType);
    }
}
