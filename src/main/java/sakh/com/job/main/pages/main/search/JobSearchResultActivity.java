/*
 * Shows job search results. It sets its title from the "vacancy" type extra and, on first
 * creation, builds a JobSearchResultFragment either from a parcelable filter list or from a result
 * URL, depending on HAS_PARCELABLE_FILTERS. It registers itself as an up-press listener so that
 * the toolbar up action acts as back, and it inflates the result menu.
 */
package sakh.com.job.main.pages.main.search;

import android.os.Bundle;
import android.view.Menu;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;
import sakh.com.utils.Log;

public class JobSearchResultActivity
        extends BaseActivity
        implements BaseActivity.UpPressListener {

    public static final String SEARCH_RESULT_URL = "SEARCH_RESULT_URL";
    public static final String HAS_PARCELABLE_FILTERS = "HAS_PARCELABLE_FILTERS";
    /**
     * Public mutable static flag; this class neither sets nor reads it.
     */
    public static boolean subscribeListChanged;
    public static final String ALREADY_SUBSCRIBED = "ALREADY_SUBSCRIBED";

    private static final String RESUME_TYPE = "resume";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String type = getIntent().getStringExtra("vacancy");
        Log.i("JobSearchResultActivityType", type);
        // Defaults to false, so a caller that omits the flag takes the SEARCH_RESULT_URL path.
        final boolean hasParcelableFilters = getIntent().getBooleanExtra(HAS_PARCELABLE_FILTERS, false);
        boolean alreadySubscribed = getIntent().getBooleanExtra(ALREADY_SUBSCRIBED, false);

        if (savedInstanceState == null) {

            // The constant is compared first, so a missing (null) type gets the "Вакансии" title
            // instead of throwing.
            if (RESUME_TYPE.equals(type)) {
                setTitle("Резюме");
            } else {
                setTitle("Вакансии");
            }

            JobSearchResultFragment fragment;
            // true uses the filter-list factory; false builds the fragment from the
            // SEARCH_RESULT_URL string.
            if (hasParcelableFilters) {
                fragment = JobSearchResultFragment.newInstance(getIntent()
                                .getParcelableArrayListExtra("filters"),
                        type, alreadySubscribed);
            } else {
                fragment = JobSearchResultFragment.newInstance(getIntent()
                                .getStringExtra(SEARCH_RESULT_URL),
                        type, alreadySubscribed);
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
                    .commitAllowingStateLoss();
        }

        // Registered on every creation, including after a restore, unlike the fragment, which is
        // added only once.
        addUpPressListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.newjob_search_result_menu, menu);
        return true;
    }

    @Override
    public boolean onUpKeyPressed() {
        onBackPressed();
        return true;
    }
}
