/*
 * Opens the details screen for a vacancy, for the user's own resume or for another resume,
 * choosing from either a VIEW link or intent extras and placing the matching fragment in
 * content_frame. On recreation only the three fields are restored from saved state. onNewIntent
 * repeats the choice from extras alone, and back presses pop the fragment back stack before
 * closing the activity.
 */
package sakh.com.job.main;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.mivario.app.R;

import sakh.com.job.main.pages.myresume.JobMyResumeDetailsFragment;
import sakh.com.job.resume.ResumeDetailsFragment;
import sakh.com.job.vacancy.VacancyDetailsFragment;
import sakh.com.main.BaseActivity;
import sakh.com.main.Section;
import sakh.com.utils.Log;

public class JobDetailsActivity extends BaseActivity {

	private static final String TAG = "JobDetailsActivity";

	public static final String DETAILS_ID = "details_id";
	public static final String IS_VACANCY = "is_vacan\u0441y";
	public static final String IS_MY = "is_my";

	public static final int REQUEST_CODE_ANSWER = 69;
	public static final String ANSWER_TEXT = "ANSWER_TEXT";

	private boolean mIsVacancy = false;
	private boolean mIsMy = false;
	private String mDetailsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Up navigation goes through onBackPressed, so a fragment on the back stack is popped
		// first instead of the activity closing.
		addUpPressListener(() -> {
            onBackPressed();
            return true;
        });
		// Only a fresh start adds a fragment; on recreation the fragment manager restores the one
		// already shown, so the else branch just restores fields.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				setCurrentSection(Section.Job);
				String url = intent.getDataString();
				// A VIEW intent without data names no item, so the activity switches to the job
				// section and returns without adding a fragment.
				if (url == null) {
					changeSection(Section.Job, false);
					return;
				}

				try {
					// Any URL containing "vacancy" counts as a vacancy; mIsMy stays false on this
					// path, so every other link opens ResumeDetailsFragment.
					mIsVacancy = url.contains("vacancy");
					// Drops any query or fragment, then strips every run of non-digits that ends in
					// a slash, so "/vacancy/123" gives "123". Anything after the leading digits of
					// the last segment is dropped too, so "/vacancy/123?x" gives "123".
					mDetailsId = url.replaceAll("[?#].*$", "").replaceAll("[^0-9]*/", "")
							.replaceAll("\\D.*$", "");
					Log.i(TAG, "Перехват ссылки: isVacancy = "
							+ mIsVacancy + ", id = " + mDetailsId);
				} catch (Exception e) {
					changeSection(Section.Job, false);
					return;
				}
			} else {
				// Missing extras default to false, which selects ResumeDetailsFragment; a missing
				// DETAILS_ID gives null.
				mIsVacancy = getIntent().getBooleanExtra(IS_VACANCY, false);
				mIsMy = getIntent().getBooleanExtra(IS_MY, false);
				mDetailsId = getIntent().getStringExtra(DETAILS_ID);
			}
			FragmentManager fragmentManager = getSupportFragmentManager();
			// Vacancy takes precedence: with both flags true the vacancy screen is shown.
			if (mIsVacancy){
				setTitle("Вакансия");
				fragmentManager.beginTransaction().replace(R.id.content_frame, VacancyDetailsFragment.newInstance(mDetailsId)).commitAllowingStateLoss();
			}else if (mIsMy){
				setTitle("Ваше резюме");
				fragmentManager.beginTransaction().replace(R.id.content_frame, JobMyResumeDetailsFragment.newInstance(mDetailsId)).commitAllowingStateLoss();
			}else{
				setTitle("Резюме");
				fragmentManager.beginTransaction().replace(R.id.content_frame, ResumeDetailsFragment.newInstance(mDetailsId)).commitAllowingStateLoss();
			}
		} else {
			// Values come from onSaveInstanceState, stored under the same keys as the extras.
			mIsVacancy = savedInstanceState.getBoolean(IS_VACANCY, false);
			mIsMy = savedInstanceState.getBoolean(IS_MY, false);
			mDetailsId = savedInstanceState.getString(DETAILS_ID);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only extras are read here, never a link, and they overwrite the current fields before
		// the new fragment replaces the content.
		mIsVacancy = intent.getBooleanExtra(IS_VACANCY, false);
		mIsMy = intent.getBooleanExtra(IS_MY, false);
		mDetailsId = intent.getStringExtra(DETAILS_ID);
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (mIsVacancy){
			setTitle("Вакансия");
			fragmentManager.beginTransaction().replace(R.id.content_frame, VacancyDetailsFragment.newInstance(mDetailsId)).commitAllowingStateLoss();
		}else if (mIsMy){
			setTitle("Ваше резюме");
			fragmentManager.beginTransaction().replace(R.id.content_frame, JobMyResumeDetailsFragment.newInstance(mDetailsId)).commitAllowingStateLoss();
		}else{
			setTitle("Резюме");
			fragmentManager.beginTransaction().replace(R.id.content_frame, ResumeDetailsFragment.newInstance(mDetailsId)).commitAllowingStateLoss();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean(IS_VACANCY, mIsVacancy);
		savedInstanceState.putBoolean(IS_MY, mIsMy);
		savedInstanceState.putString(DETAILS_ID, mDetailsId);
	}

    @Override
    public void onBackPressed() {
        // Pops one back stack entry if any exist, otherwise closes as usual.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

}
