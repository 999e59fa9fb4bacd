/*
 * Hosts the response-list fragment under a title, adding it only on first creation so that a
 * restored activity keeps the fragment the system re-attaches; the Up button behaves like Back.
 */
package sakh.com.job.main.pages.feedback.responses;

import android.os.Bundle;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;

public class JobResponseListActivity extends BaseActivity implements BaseActivity.UpPressListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            setTitle("Отклики");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, JobResponseListFragment.newInstance())
                    .commitAllowingStateLoss();
        }
        addUpPressListener(this);
    }

    @Override
    public boolean onUpKeyPressed() {
        onBackPressed();
        // Returning true marks the Up press as handled.
        return true;
    }
}
