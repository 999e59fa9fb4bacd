/*
 * Hosts the question list for one listing: it reads the listing id and an answering flag from
 * intent extras and passes both to MarketQuestionsListFragment.
 */
package sakh.com.market.questions;

import android.os.Bundle;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;

public class MarketQuestionsListActivity extends BaseActivity {

    public static final String ADS_ID = "ads_id";
    /**
     * Read with a default of false, so answering is off unless the launcher sets this extra.
     */
    public static final String CAN_ANSWER = "can_answer";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title changes only when the launcher supplied one; otherwise the activity keeps its
        // default title.
        if (getIntent().getStringExtra("title_activity") != null) {
            setTitle(getIntent().getStringExtra("title_activity"));
        }

        // Added only on first creation; commitAllowingStateLoss lets the commit go through even
        // after state has been saved, though it is then lost if the activity is restored.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, MarketQuestionsListFragment.newInstance(
                            getIntent().getStringExtra(ADS_ID),
                            getIntent().getBooleanExtra(CAN_ANSWER, false)))
                    .commitAllowingStateLoss();
        }
    }
}
