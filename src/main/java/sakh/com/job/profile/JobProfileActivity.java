/*
 * Screen titled as the personal account that hosts the profile web fragment, passing it the URL
 * from the JOB_PROFILE_URL intent extra. The fragment is added only on first creation, because
 * after recreation the fragment manager restores it.
 */
package sakh.com.job.profile;

import android.os.Bundle;

import com.mivario.app.R;

import sakh.com.addform_new.BaseAddFormActivity;

public class JobProfileActivity extends BaseAddFormActivity {

    public static final String JOB_PROFILE_BASE_URL = "https://jobsite.example/office";
    public static final String JOB_PROFILE_URL = "job_profile_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Личный кабинет");
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, JobProfileFragment.newInstance(getIntent().getStringExtra(JOB_PROFILE_URL)))
                    .commit();
        }
    }
}
