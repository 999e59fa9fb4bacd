/*
 * Hosts CitiesAvailableFragment, where cities fetched from the server are ticked or unticked,
 * adding it only on a fresh start since a recreated activity gets its restored fragment back.
 */
package sakh.com.weather;

import android.os.Bundle;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;

public class CitiesAvailableActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Список доступных городов");
        if (null == savedInstanceState) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, CitiesAvailableFragment.newInstance(), "cities_available_fragment").commitAllowingStateLoss();
        }
    }
}
