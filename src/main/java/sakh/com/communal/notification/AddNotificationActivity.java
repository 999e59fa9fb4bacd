/*
 * Hosts the notification subscription web form. The title comes from the "title_activity" intent
 * extra, the form fragment points at BASE_URL plus "/hcs/subscriptions/webview", and the up button
 * finishes the activity.
 */
package sakh.com.communal.notification;

import android.os.Bundle;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;

public class AddNotificationActivity extends BaseActivity {

    private static final String NOTIFICATIONS_FORM_URL = BaseController.BASE_URL + "/hcs/subscriptions/webview";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title_activity"));
        // On recreation the fragment manager brings back the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, AddNotificationFragment.newInstance(NOTIFICATIONS_FORM_URL))
                    .commitAllowingStateLoss();
        }
        addUpPressListener(() -> {
            finish();
            return true;
        });
    }

}
