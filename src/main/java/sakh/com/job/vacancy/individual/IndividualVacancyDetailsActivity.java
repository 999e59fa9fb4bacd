/*
 * Hosts the details screen for one individual vacancy: it passes the id from the launching intent
 * into a new details fragment, and the up button just finishes the activity.
 */
package sakh.com.job.vacancy.individual;

import android.os.Bundle;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;

public class IndividualVacancyDetailsActivity extends BaseActivity {

    public static final String INDIVIDUAL_ID = "individual_id";

    private int mId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addUpPressListener(() -> {
           finish();
           return true;
        });
        mId = getIntent().getIntExtra(INDIVIDUAL_ID, -1);
        // Only a first creation adds the fragment; after recreation the fragment manager restores
        // the existing one, so adding again would stack a duplicate.
        if (savedInstanceState == null) {
            setTitle("Вакансия");
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, IndividualVacancyDetailsFragment.newInstance(mId))
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(INDIVIDUAL_ID, mId);
    }
}
