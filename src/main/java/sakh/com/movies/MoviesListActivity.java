/*
 * Shows a MoviesListFragment for the category id taken from the intent extras, and titles the
 * screen with the matching title extra.
 */
package sakh.com.movies;

import android.os.Bundle;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;

/**
 * The videos of one category or one search, from the "movies_category_id" extra, titled with
 * "movies_category_title".
 */
public class MoviesListActivity extends BaseActivity {

    private static final String MOVIES_CATEGORY_TITLE = "movies_category_title";
    private static final String MOVIES_CATEGORY_ID = "movies_category_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(MOVIES_CATEGORY_TITLE));
        // The list fragment is added only on first creation. After a rotation, the restored
        // fragment keeps its place, and no second copy is added on top of it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame,
                            MoviesListFragment.newInstance(getIntent().getStringExtra(MOVIES_CATEGORY_ID)))
                    .commit();
        }
    }
}
