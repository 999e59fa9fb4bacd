/*
 * Screen that puts a ForumFragment into the content frame, built from the URL in the FORUM_URL
 * extra. A first launch and every new intent replace the fragment.
 */
package sakh.com.forum;

import android.content.Intent;
import android.os.Bundle;

import com.mivario.app.R;

import sakh.com.addform_new.BaseAddFormActivity;

public class ForumActivity extends BaseAddFormActivity {
    public static final String FORUM_URL = "forum_url";
    public static final String AUTO_FORUM_URL = "https://f.cdn.example/webview/auto";

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initFragment(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the current fragment, so only a first launch
        // builds one.
        if (savedInstanceState == null) {
            initFragment(getIntent());
        }
    }

    private void initFragment(Intent intent) {
        // Allowing state loss lets a new intent swap the fragment even after state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, ForumFragment.newInstance(intent.getStringExtra(FORUM_URL)))
                .commitAllowingStateLoss();
    }
}
