/*
 * Hosts the invitation list fragment in content_frame under a fixed title and routes the toolbar
 * Up press to ordinary back navigation.
 */
package sakh.com.job.main.pages.feedback.invitations;

import android.os.Bundle;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;

public class JobInvitationListActivity extends BaseActivity implements BaseActivity.UpPressListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation, because after recreation the fragment manager restores the
        // existing fragment and replacing it would discard it.
        if (savedInstanceState == null) {
            setTitle("Приглашения");
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, JobInvitationListFragment.newInstance()).commitAllowingStateLoss();
        }
        addUpPressListener(this);
    }

    @Override
    public boolean onUpKeyPressed() {
        onBackPressed();
        return true;
    }
}
