/*
 * Hosts the company details page. It takes the company id from the launching intent or, after
 * recreation, from saved state, keeps it across recreation through onSaveInstanceState, and shows
 * a CompanyDetailsFragment for it; the up button acts like back.
 */
package sakh.com.job.company;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;

public class JobCompanyDetailsActivity extends BaseActivity {
    /**
     * Public so that callers can put the id into the launching intent under this same key.
     */
    public static final String COMPANY_ID = "company_id";

    private String companyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addUpPressListener(() -> {
            onBackPressed();
            return true;
        });

        if (savedInstanceState == null) {
            companyId = getIntent().getStringExtra(COMPANY_ID);
        } else {
            companyId = savedInstanceState.getString(COMPANY_ID);
        }

        // Replacing on every create, restore included, discards any fragment the manager restored
        // and builds a new one from the id; commitAllowingStateLoss lets the commit run even if
        // state was already saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, CompanyDetailsFragment.newInstance(companyId))
                .commitAllowingStateLoss();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(COMPANY_ID, companyId);
    }
}
