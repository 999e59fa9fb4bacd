/*
 * Hosts the company vacancy list. It reads the company id from the launching intent, or from saved
 * state after recreation, and places a CompanyVacancyListFragment for that id in the content
 * frame; the up button acts like back.
 */
package sakh.com.job.company;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;

public class CompanyVacancyListActivity extends BaseActivity {
    private String companyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Вакансии компании");
        addUpPressListener(() -> {
            onBackPressed();
            return true;
        });

        // The key "company_id" must match both the extra that CompanyDetailsFragment puts and the
        // key written in onSaveInstanceState.
        if (savedInstanceState == null) {
            companyId = getIntent().getStringExtra("company_id");
        } else {
            companyId = savedInstanceState.getString("company_id");
        }

        // The fragment is replaced on every create, including after recreation, so a restored
        // fragment gives way to a new one; commitAllowingStateLoss lets the commit run even after
        // state has been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, CompanyVacancyListFragment.newInstance(companyId))
                .commitAllowingStateLoss();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("company_id", companyId);
    }
}
