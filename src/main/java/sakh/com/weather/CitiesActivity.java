/*
 * Hosts CitiesFragment, the saved-city list, under a fixed title; the fragment is added only on a
 * fresh start, because after recreation the fragment manager restores it.
 */
package sakh.com.weather;

import android.os.Bundle;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;

public class CitiesActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Список городов");
        if (null == savedInstanceState) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, CitiesFragment.newInstance(), "cities_fragment").commitAllowingStateLoss();
        }
    }
}
