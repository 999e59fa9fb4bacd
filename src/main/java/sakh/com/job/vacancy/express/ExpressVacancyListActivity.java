/*
 * Hosts ExpressVacancyListFragment in content_frame.
 */
package sakh.com.job.vacancy.express;

import android.os.Bundle;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;

public class ExpressVacancyListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, so adding it only on a
        // fresh start avoids a duplicate; commitAllowingStateLoss lets the commit go through even
        // after state was saved.
        if (savedInstanceState == null) {
            setTitle("Срочные вакансии");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, ExpressVacancyListFragment.newInstance())
                    .commitAllowingStateLoss();
        }
    }
}
