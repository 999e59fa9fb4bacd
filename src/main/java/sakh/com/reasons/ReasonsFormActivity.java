/*
 * Opens the complaint form directly, with reason id -1, a required comment and a default hint. The
 * offer id and post URL come from the ReasonsListActivity extra keys. Back and Up both close the
 * activity rather than popping the form's entry.
 */
package sakh.com.reasons;

import android.os.Bundle;
import android.view.KeyEvent;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;

public class ReasonsFormActivity extends BaseActivity implements BaseActivity.UpPressListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("Отправить жалобу");

		// Skipped on recreation, where the fragment manager restores the form itself, so a second
		// form is not stacked on top.
		if (savedInstanceState == null) {

			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame
                            , ReasonsFormFragment.newInstance(getIntent().getStringExtra(ReasonsListActivity.OFFER_ID)
                                    , -1, true, "Опишите ситуацию", getIntent().getStringExtra(ReasonsListActivity.URL_POST_REASONS))
					)
                    .addToBackStack("reasons_steps_stack")
                    .commit();
		}

		addUpPressListener(this);

	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
    public boolean onUpKeyPressed() {
        finish();
        return true;
    }

}
