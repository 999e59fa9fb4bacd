/*
 * Hosts a MessengerFragment for the address in the "messenger_url" extra, under the messages
 * title. Pressing Up closes the screen.
 */
package sakh.com.messenger;

import android.os.Bundle;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;

/**
 * A chat opened from a profile or an ad: the messenger page at the "messenger_url" extra.
 */
public class MessengerActivity extends BaseActivity implements BaseActivity.UpPressListener {

    public static final String MESSENGER_URL = "messenger_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.messages_section);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, MessengerFragment.newInstance(getIntent().getStringExtra(MESSENGER_URL)))
                    .commitAllowingStateLoss();
        }
        addUpPressListener(this);
    }

    @Override
    public boolean onUpKeyPressed() {
        // Returning true marks Up as handled, so the activity finishes instead of going on to any
        // other Up handling.
        finish();
        return true;
    }
}
