/*
 * Shows either an invitation screen for a resume or a response screen for a vacancy, chosen by the
 * IS_INVITATION extra and given the ESCORT_ID extra; only the response screen also gets the
 * vacancy position. Up navigation finishes the activity directly.
 */
package sakh.com.job.main;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.mivario.app.R;

import sakh.com.job.resume.invitation.JobResumeInviteFragment;
import sakh.com.job.vacancy.acceptance.JobVacancyAcceptFragment;
import sakh.com.main.BaseActivity;

public class JobEscortMessageActivity extends BaseActivity {
	public static final String IS_INVITATION = "IS_INVITATION";
	public static final String VACANCY_POSITION = "VACANCY_POSITION";
	public static final String ID = "ESCORT_ID";

	private boolean mIsInvitation = false;
	private String id, position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addUpPressListener(() -> {
            finish();
            return true;
        });
		if (savedInstanceState == null) {
			mIsInvitation = getIntent().getBooleanExtra(IS_INVITATION, false);
			id = getIntent().getStringExtra(ID);
			FragmentManager fragmentManager = getSupportFragmentManager();
			if (mIsInvitation){
				setTitle("Приглашение");
				fragmentManager.beginTransaction().replace(R.id.content_frame, JobResumeInviteFragment.newInstance(id)).commit();
			}else{
				position = getIntent().getStringExtra(VACANCY_POSITION);
				setTitle("Отклик");
				fragmentManager.beginTransaction().replace(R.id.content_frame, JobVacancyAcceptFragment.newInstance(id, position)).commit();
			}
		} else {
			// On recreation the fields are read again from the intent and no fragment is added;
			// position is not reread, so it stays null after recreation.
			mIsInvitation = getIntent().getBooleanExtra(IS_INVITATION, false);
			id = getIntent().getStringExtra(ID);
		}
	}
}
