package sakh.com.afisha;

import android.os.Bundle;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;

/**
 * Hosts the details of one event. The caller passes its id as "event_id" and its title as
 * "event_name", which becomes the screen title.
 */
public class EventActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra(EventDetailsPagesFragment.EVENT_NAME);
        setTitle(name);
        // After recreation the FragmentManager restores the details fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, EventDetailsPagesFragment.newInstance(name,
                            getIntent().getStringExtra(EventDetailsPagesFragment.EVENT_ID)))
                    .commit();
        }
    }
}
