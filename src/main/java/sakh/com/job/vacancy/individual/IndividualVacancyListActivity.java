/*
 * Hosts the individual vacancy list; on first creation it sets the title and puts a new list
 * fragment in the content frame, while recreation leaves the restored fragment in place.
 */
package sakh.com.job.vacancy.individual;

import android.os.Bundle;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;

public class IndividualVacancyListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            setTitle("Частные объявления");
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, IndividualVacancyListFragment.newInstance())
                    .commitAllowingStateLoss();
        }
    }
}
