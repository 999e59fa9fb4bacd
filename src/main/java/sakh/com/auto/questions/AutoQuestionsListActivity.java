/*
 * Host screen for a listing's question list. It reads the listing id, the answer permission and
 * the private-questions flag from the launching intent and places AutoQuestionsListFragment into
 * content_frame. A missing flag extra counts as false.
 */
package sakh.com.auto.questions;

import android.os.Bundle;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;

public class AutoQuestionsListActivity extends BaseActivity {

    public static final String ADS_ID = "ads_id";

    public static final String CAN_ANSWER = "can_answer";

    public static final String PRIVATE_QUESTIONS = "private_questions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An optional title_activity extra replaces the screen title.
        if (getIntent().getStringExtra("title_activity") != null) {
            setTitle(getIntent().getStringExtra("title_activity"));
        }
        // This runs only on first creation; after recreation the fragment manager restores the
        // existing fragment, and replacing it again would discard that one.
        if (savedInstanceState == null) {
            AutoQuestionsListFragment lAutoQuestionsListFragment =
                    AutoQuestionsListFragment.newInstance(getIntent().getStringExtra(ADS_ID),
                            getIntent().getBooleanExtra(CAN_ANSWER, false),
                            getIntent().getBooleanExtra(PRIVATE_QUESTIONS, false));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, lAutoQuestionsListFragment)
                    .commitAllowingStateLoss();
        }
    }

}
