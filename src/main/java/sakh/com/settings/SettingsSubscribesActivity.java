/*
 * Shows the subscription settings on a screen with a back arrow. onCreate places the subscriptions
 * fragment over the whole content area, and the home arrow closes the activity.
 */
package sakh.com.settings;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.mivario.app.R;

/**
 * Hosts SettingsSubscribesFragment, a framework PreferenceFragment, under the theme's action bar.
 */
public class SettingsSubscribesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The style is applied before super.onCreate so the window and action bar are built with
        // it.
        getTheme().applyStyle(R.style.OptOutEdgeToEdgeEnforcement, true);
        super.onCreate(savedInstanceState);
        setTitle("Подписки");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // A framework PreferenceFragment needs the framework fragment manager. On recreation the
        // existing fragment is restored, so none is added.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsSubscribesFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Tapping the home arrow finishes this screen instead of navigating to a declared parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
