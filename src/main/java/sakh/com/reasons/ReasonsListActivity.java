/*
 * Hosts the complaint flow. It starts with ReasonsListFragment, built from the get and post URLs
 * in its intent extras, and ReasonsListAdapter later swaps in a form on the back stack. Back and
 * Up share one rule: pop the form if one is stacked, otherwise finish. For example, tapping a
 * reason stacks one entry; Back returns to the list and a second Back closes the activity.
 */
package sakh.com.reasons;

import android.os.Bundle;
import android.view.KeyEvent;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;

public class ReasonsListActivity extends BaseActivity implements BaseActivity.UpPressListener {

    /**
     * Intent extra keys read by this activity, by ReasonsListAdapter and by ReasonsFormActivity.
     */
    public static final String URL_GET_REASONS = "url_reasons";
    public static final String OFFER_ID = "offer_id";
    public static final String URL_POST_REASONS = "url_reasons_post";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Отправить жалобу");

        if (savedInstanceState == null) {
            //create Fragment in Activity
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame
                            , ReasonsListFragment.newInstance(getIntent().getStringExtra(URL_GET_REASONS), getIntent().getStringExtra(URL_POST_REASONS))
                            , "reasons_list"
                    )
                    .commit();
        }

        addUpPressListener(this);

    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                getSupportFragmentManager().popBackStack();
            } else {
                finish();
            }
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
