/*
 * Hosts SubscribesFragment in content_frame, handing it the subscribes_section intent extra as its
 * section.
 */
package sakh.com.subscribes;

import android.os.Bundle;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;

public class SubscribesActivity extends BaseActivity {

	public static final String SUBSCRIBES_SECTION = "subscribes_section";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("Подписки на объявления");

		// Only on first creation; after recreation the fragment manager restores the existing
		// fragment, and replacing it would reset it.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
					SubscribesFragment.newInstance(getIntent().getStringExtra(SUBSCRIBES_SECTION))).commitAllowingStateLoss();
		}
	}
}
