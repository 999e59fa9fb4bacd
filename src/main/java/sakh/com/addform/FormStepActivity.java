/*
 * Hosts a step-by-step form. On first creation it adds a FormStepFragment built from the "URL" and
 * section extras. The back key and the up button both pop one entry from the fragment back stack,
 * and they finish the activity only when the stack is empty.
 */
package sakh.com.addform;

import android.os.Bundle;
import android.view.KeyEvent;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;
import sakh.com.main.Section;

public class FormStepActivity extends BaseActivity implements BaseActivity.UpPressListener {

    public static final String APP_SECTION = "app_section";
    public static final int REQUEST_ADS_ADD = 2354;
    public static final int REQUEST_ADS_EDIT = 8234;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title_activity"));
        // After recreation the fragment manager has already restored the tagged fragment, so both
        // checks stop a second copy from being added.
        if (savedInstanceState == null && getSupportFragmentManager().findFragmentByTag("first_step") == null) {
            FormStepFragment fragment = FormStepFragment.newInstance(
                    getIntent().getStringExtra("URL"),
                    Section.valueOf(getIntent().getStringExtra(APP_SECTION)));
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment, "first_step").commit();
        }
        // Registers this activity as the listener whose onUpKeyPressed handles the up button.
        addUpPressListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                getSupportFragmentManager().popBackStack();
            } else {
                finish();
            }
            // Returns true to consume the back key, so the default handling does not also close
            // the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onUpKeyPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
        return true;
    }
}
