/*
 * Hosts the job search form. On first creation it builds a JobSearchFormFragment from the
 * launching intent's form URL, filter list and focused filter, and places it in content_frame. An
 * optional "offer_type" extra selects the factory overload that also passes the offer type to the
 * fragment.
 */
package sakh.com.job.main.pages.main.search;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.mivario.app.R;

import sakh.com.search.SearchFilter;
import sakh.com.search.SearchFormActivity;
import sakh.com.search.SearchFormFragment;

public class JobSearchFormActivity extends SearchFormActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs only on first creation, so after recreation the restored fragment and its state are
        // kept instead of being replaced by a fresh one.
        if (savedInstanceState == null) {

            final FragmentManager fManager = getSupportFragmentManager();

            String offerType = getIntent().getStringExtra("offer_type");
            // A null offer type uses the three-argument factory, which leaves "offer_type" out of
            // the fragment arguments.
            if (offerType == null) {
                SearchFormFragment fragment = JobSearchFormFragment.newInstance(
                        getIntent().getStringExtra("search_form_url"),
                        getIntent().getParcelableArrayListExtra("filters"),
                        (SearchFilter) getIntent().getParcelableExtra("focused_filter"));

                // commitAllowingStateLoss lets the transaction go through even after state was
                // saved, at the cost of losing it if the activity is later restored.
                fManager.beginTransaction().replace(R.id.content_frame,
                        fragment).commitAllowingStateLoss();
            } else {
                SearchFormFragment fragment = JobSearchFormFragment.newInstance(
                        getIntent().getStringExtra("search_form_url"),
                        getIntent().getParcelableArrayListExtra("filters"),
                        (SearchFilter) getIntent().getParcelableExtra("focused_filter"),
                        offerType);

                fManager.beginTransaction().replace(R.id.content_frame, fragment)
                        .commitAllowingStateLoss();
            }
        }
    }
}
