/*
 * Screen that hosts the subscription list fragment in the content frame and treats the toolbar up
 * action as a back press. The fragment is added only on first creation, because on recreation the
 * fragment manager restores the one already attached, and a second replace would discard that
 * state.
 */
package sakh.com.job.main.pages.feedback.subscriptions;

import android.os.Bundle;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;

public class JobSubscriptionListActivity extends BaseActivity implements BaseActivity.UpPressListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			setTitle("Все подписки");
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, JobSubscriptionListFragment.newInstance()).commitAllowingStateLoss();
		}

		addUpPressListener(this);
	}

	@Override
	public boolean onUpKeyPressed() {
		onBackPressed();
		// Returning true marks the up press as handled after the back navigation.
		return true;
	}
}
