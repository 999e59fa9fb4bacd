/*
 * Builds the video section: loads the movie categories through MoviesCategoryController, then
 * shows them as tabs over a ViewPager. The pager's first page is a categories fragment, and each
 * following page is a MoviesPageFragment for one category. The flipper switches between wait,
 * content and error as the controller reports start, success or failure. The fragment also
 * installs its toolbar on the hosting BaseActivity and adds a search action that opens
 * MoviesListActivity. Analytics events are sent on opening, on tab selection and on search.
 */
package sakh.com.movies;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mivario.app.R;

import java.net.URLEncoder;
import java.util.ArrayList;

import sakh.com.analytics.Analytics;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.ContentHelper;
import sakh.com.main.DataLoadListener;

public class MoviesPagesFragment extends BaseFragment implements DataLoadListener {

    /**
     * Child indexes of the ViewFlipper; they must match the order of the flipper's children in the
     * layout.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    private Toolbar mToolbar;
    private SearchView mSearchView;
    private TabLayout mTabLayout;
    private ViewPager mPager = null;
    private ViewFlipper mFlipper = null;

    private TextView mErrorRequestText;
    private Button mRetryRequestButton;

    private MoviesCategoryController mMoviesCategoryModel;
    private ArrayList<MovieCategory> mMovieCategories;
    private MoviesFragmentAdapter mFragmentsAdapter = null;

    public static MoviesPagesFragment newInstance() {
        return newInstance(true);
    }

    /**
     * The flag is read in onActivityCreated to switch the drawer indicator, and the no-argument
     * factory passes true.
     */
    public static MoviesPagesFragment newInstance(boolean showDrawerIndication) {
        MoviesPagesFragment fragment = new MoviesPagesFragment();
        Bundle args = new Bundle();
        args.putBoolean("show_drawer_indicator", showDrawerIndication);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.trackEventToYandex("Видео", "{\"Главная\": \"Просмотр\"}");

        // The category controller is requested with an empty key. The flag is true only on a first
        // creation, and registering here means the load started in onActivityCreated is observed.
        mMoviesCategoryModel = MoviesCategoryController.getInstance("", savedInstanceState == null);
        mMoviesCategoryModel.registerObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering before destroy stops further callbacks into this fragment.
        mMoviesCategoryModel.unregisterObserver(this);
        mMoviesCategoryModel.destroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tabs, container, false);

        mToolbar = v.findViewById(R.id.toolbar);
        mFlipper = v.findViewById(R.id.flipper);
        mTabLayout = v.findViewById(R.id.tabs);
        mPager = v.findViewById(R.id.pager);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        mErrorRequestText = v.findViewById(R.id.error_text);
        mRetryRequestButton = v.findViewById(R.id.retry_button);
        mRetryRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the same category request that onActivityCreated makes.
                mMoviesCategoryModel.getMoviesCategories("");
            }
        });

        // Without this call, onCreateOptionsMenu and its search action would not be used.
        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.video_section);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(getArguments().getBoolean("show_drawer_indicator", true));

        // A fresh start, or a restore where the controller holds no result, triggers a load.
        // Otherwise the held categories are rendered at once.
        if (savedInstanceState == null || mMoviesCategoryModel.getResult() == null) {
            mMoviesCategoryModel.getMoviesCategories("");
        } else {
            onSucceeded(mMoviesCategoryModel);
        }

        // Each tab selection sends an analytics event carrying the selected tab's text.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Analytics.trackEventToYandex("Видео", String.format("{\"Главная\": {\"Выбор таба\":\"%s\"}}", tab.getText()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.movies_main_menu, menu);
        MenuItem searchMI = menu.findItem(R.id.search);

        mSearchView = (SearchView) searchMI.getActionView();
        mSearchView.setQueryHint("Поиск видео...");
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                try {
                    Intent intent = new Intent(getActivity(), MoviesListActivity.class);
                    intent.putExtra("movies_category_title", "Результат поиска");
                    // The query is URL-encoded as UTF-8 and appended to "search/" to form the
                    // category id handed to the list activity. An exception here is only printed,
                    // and the analytics event and the true return still follow.
                    intent.putExtra("movies_category_id", "search/" + URLEncoder.encode(s, "UTF-8"));
                    startActivity(intent);
                    mSearchView.clearFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Analytics.trackEventToYandex("Видео", "{\"Главная\": {\"Нажата кнопка\":\"Поиск\"}}");
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Returning false leaves text changes to the default handling, so a search only
                // starts on submit.
                return false;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onStarted(BaseController controller) {
        if (isAdded()) {
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if (isAdded()) {
            // A null result leads to the error layout below, with a fixed message.
            mMovieCategories = (ArrayList<MovieCategory>) controller.getResult();
            if (mMovieCategories != null) {
                // A new pager adapter is built on each success. It uses the child fragment
                // manager, so the page fragments are nested in this one.
                mFragmentsAdapter = new MoviesFragmentAdapter(getChildFragmentManager());
                mPager.setAdapter(mFragmentsAdapter);

                // Tab wiring is posted to run after the current UI work and rechecks isAdded,
                // because the fragment may be detached by then. It then opens the page whose
                // category title matches, ignoring case.
                mTabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            mTabLayout.setupWithViewPager(mPager);
                            ContentHelper.setTabLayoutMode(getContext(), mTabLayout);
                            mPager.setCurrentItem(findStartPage(mMovieCategories, "НОВОЕ"));
                        }
                    }
                });
                mFlipper.setDisplayedChild(CONTENT_LAYOUT);
            } else {
                mErrorRequestText.setText("Не удалось получить данные. Повторите запрос позже.");
                mFlipper.setDisplayedChild(ERROR_LAYOUT);
            }
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if (isAdded()) {
            mErrorRequestText.setText(controller.getErrorMessage());
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }

    /**
     * Returns the list index plus one, because pager page 0 holds the categories fragment.
     * Example: a match at index 2 gives page 3. With no match, -1 is returned.
     */
    private int findStartPage(ArrayList<MovieCategory> categories, String categoryName) {
        for (MovieCategory category : categories) {
            if (category.getTitle().equalsIgnoreCase(categoryName)) {
                return categories.indexOf(category) + 1;
            }
        }
        return -1;
    }

    /**
     * Pages are shifted by one against mMovieCategories, since position 0 is reserved for the
     * categories page.
     */
    private class MoviesFragmentAdapter extends FragmentStatePagerAdapter {

        public MoviesFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Page n shows the category at n-1, and its URL becomes the MoviesPageFragment
            // category name, which is also the controller key.
            return position == 0 ?
                    MoviesPageCategoriesFragment.newInstance() :
                    MoviesPageFragment.newInstance(mMovieCategories.get(position - 1).getUrl());
        }

        @Override
        public int getCount() {
            // One page per category plus the leading categories page; for example, 5 categories
            // give 6 pages.
            return mMovieCategories.size() + 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "Категории" : mMovieCategories.get(position - 1).getTitle();
        }
    }
}
