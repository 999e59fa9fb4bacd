/*
 * Opens the detail pages for one movie, taking its id from the last path segment of a viewed link
 * or from the MOVIE_ID extra. If no id is found, or reading the link throws, it switches to the
 * Movies section and returns. Otherwise, on first creation, it puts a details pages fragment built
 * from the id and the optional forum thread id into the content frame.
 */
package sakh.com.movies;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.mivario.app.R;

import java.util.List;

import sakh.com.main.BaseActivity;
import sakh.com.main.Section;

public class MovieDetailsActivity extends BaseActivity {

    public static final String MOVIE_ID = "movie_id";
    public static final String FORUM_THREAD_ID = "forum_thread_id";

    private String mMovieId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Видео");

        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            setCurrentSection(Section.Movies);
            try {
                Uri data = intent.getData();
                List<String> parts = data.getPathSegments();
                if (parts.size() > 0) {
                    // A link whose path ends in /id/123 yields the id "123".
                    mMovieId = parts.get(parts.size() - 1);
                }
            } catch (Exception e) {
                changeSection(Section.Movies, false);
                return;
            }
        } else {
            mMovieId = getIntent().getStringExtra(MovieDetailsActivity.MOVIE_ID);
        }
        if (TextUtils.isEmpty(mMovieId)) {
            changeSection(Section.Movies, false);
            return;
        }

        // A recreated activity already has its fragment restored, so replacing it again would be
        // redundant.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, MovieDetailsPagesFragment.newInstance(mMovieId,
                            getIntent().getIntExtra(MovieDetailsActivity.FORUM_THREAD_ID, -1)))
                    .commitAllowingStateLoss();
        }
    }
}
