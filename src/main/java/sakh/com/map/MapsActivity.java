/*
 * Hosts a MapsFragment for a map URL taken from the launching intent and keeps that URL across
 * recreation through saved state; location display is off for this entry point.
 */
package sakh.com.map;

import android.os.Bundle;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;

public class MapsActivity extends BaseActivity {

    public static final String MAP_URL = "map_url";
    private String mMapUrl;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Карта");

        if (savedInstanceState == null) {
            mMapUrl = getIntent().getStringExtra(MAP_URL);
        } else {
            mMapUrl = savedInstanceState.getString(MAP_URL);
        }

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, and replacing it again would discard its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, MapsFragment.newInstance(mMapUrl, false))
                    .commit();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString(MAP_URL, mMapUrl);
    }
}
