/*
 * Hosts the estate category fragment, with the drawer indicator flag on, under the estate section
 * title.
 */
package sakh.com.estate.categories;

import android.os.Bundle;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;

/**
 * Activity for selecting of estate categories
 */
public class EstateCategoriesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.estate_section);

        // On re-creation the fragment manager restores the existing fragment, so adding one again
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, EstateCategoriesFragment.newInstance(true)).commitAllowingStateLoss();
        }
    }

}
