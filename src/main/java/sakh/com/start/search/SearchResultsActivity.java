/*
 * Hosts the search results screen. onCreate reads the query, the target and the auto-correction
 * flag from the launching intent and places a SearchResultsPagesFragment built from them in the
 * content frame. The flag is true when the intent lacks that extra.
 */
package sakh.com.start.search;

import android.os.Bundle;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;

public class SearchResultsActivity extends BaseActivity {

    public static final String SEARCH_QUERY = "search_query";
    public static final String SEARCH_AUTO_CORRECTION = "search_auto_correction";
    public static final String SEARCH_TARGET = "search_target";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs on every create, recreation included, so a restored fragment is replaced by a
        // fresh one. commitAllowingStateLoss lets the transaction go ahead even after state was
        // saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, SearchResultsPagesFragment.newInstance(
                        getIntent().getStringExtra(SEARCH_QUERY),
                        getIntent().getStringExtra(SEARCH_TARGET),
                        getIntent().getBooleanExtra(SEARCH_AUTO_CORRECTION, true)))
                .commitAllowingStateLoss();
    }
}
