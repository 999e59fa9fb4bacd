/*
 * Hosts the notification-settings screen: it sets a fixed title and, on a fresh start, places a
 * NotificationsPreferencesFragment into the content frame.
 */
package sakh.com.market.notifications;

import android.os.Bundle;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;

public class NotificationsPreferencesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Настройки уведомлений");

        // The fragment is added only without saved state, because after recreation the fragment
        // manager restores the existing one and a second replace would rebuild it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, NotificationsPreferencesFragment.newInstance())
                    .commit();
        }
    }
}
