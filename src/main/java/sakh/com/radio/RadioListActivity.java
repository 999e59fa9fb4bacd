/*
 * Hosts RadioListFragment as the station picker, adding it only on a fresh start because after
 * recreation the fragment manager restores the existing one.
 */
package sakh.com.radio;

import android.os.Bundle;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;

public class RadioListActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle("Выберите радиостанцию");
		
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
			                           .replace(R.id.content_frame, RadioListFragment.newInstance())
			                           .commit();
		}
	}
}
