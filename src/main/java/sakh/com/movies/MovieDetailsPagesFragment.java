package sakh.com.movies;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.mivario.app.R;

import sakh.com.main.BaseActivity;
import sakh.com.main.BaseFragment;

/**
 * The video screen: the toolbar over a MovieDetailsFragment for the given id.
 */
public class MovieDetailsPagesFragment extends BaseFragment {

    private static final String MOVIE_ID = "movie_id";

    private Toolbar mToolbar;

    /**
     * The forum thread id is accepted as callers pass it, but no page uses it: the tree names no
     * address for a video's thread.
     */
    public static MovieDetailsPagesFragment newInstance(String movieId, int forumThreadId) {
        MovieDetailsPagesFragment fragment = new MovieDetailsPagesFragment();
        Bundle args = new Bundle();
        args.putString(MOVIE_ID, movieId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_movie_details_pages, container, false);
        mToolbar = v.findViewById(R.id.toolbar);
        // After recreation the child fragment manager restores the details page itself.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.movie_details_frame, MovieDetailsFragment.newInstance(getArguments().getString(MOVIE_ID)))
                    .commit();
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
    }
}
