/*
 * Hosts a SendEventFragment made once from the send_event_url extra. The up button pops the
 * fragment back stack and finishes the activity when the stack is empty.
 */
package sakh.com.addform;

import android.os.Bundle;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;

public class SendEventActivity extends BaseActivity implements BaseActivity.UpPressListener {

    public static final String SEND_EVENT_URL = "send_event_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title_activity"));
        // Skips adding the fragment on recreation, since the restored one is found by its tag.
        if (savedInstanceState == null && getSupportFragmentManager().findFragmentByTag("send_event") == null) {
            SendEventFragment fragment = SendEventFragment.newInstance(getIntent().getStringExtra(SEND_EVENT_URL));
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment, "send_event").commit();
        }
        addUpPressListener(this);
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
