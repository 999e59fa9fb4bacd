/*
 * Builds the city tabs from a CursorLoader over the saved weather cities, sorted by their position
 * column. onLoadFinished turns each row into a City and joins the ids and sources into a key. It
 * rebuilds the pager adapter only when that key changes, and the flipper switches between the
 * pager and the empty layout. The adapter reads mCities every time it is asked for a title, a page
 * or the count, so the list and the adapter are always replaced together. The menu opens the city
 * list or swaps the tides screen into the content frame.
 */
package sakh.com.weather;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.database.providers.DatabaseContract;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseFragment;
import sakh.com.main.ContentHelper;
import sakh.com.weather.tides.TidesFragment;

/**
 * The Weather section: one WeatherFragment tab per saved city, in the stored order, each with the
 * source saved for it. Without saved cities it offers to add one.
 */
public class WeatherPagesFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Identifies the cities loader in this fragment's LoaderManager; initLoader reuses a loader
     * that already has this id instead of starting a new one.
     */
    private static final int WEATHER_CITIES_CURSOR_LOADER_ID = 74;

    /**
     * Child indexes of the flipper in fragment_weather_tabs.
     */
    private static final int CONTENT_LAYOUT = 0;
    private static final int EMPTY_LAYOUT = 1;

    private Toolbar mToolbar;
    private ViewFlipper mFlipper;
    private ViewPager mPager;
    private TabLayout mTabLayout;
    /**
     * Replaced as a whole on each change and never edited in place.
     */
    private ArrayList<City> mCities = new ArrayList<>();
    /**
     * The ids and sources the pages were built from, so a reload that changes nothing keeps the
     * pages as they are.
     */
    private String mCitiesKey;

    public static WeatherPagesFragment newInstance() {
        return newInstance(true);
    }

    public static WeatherPagesFragment newInstance(boolean showDrawerIndicator) {
        Bundle args = new Bundle();
        args.putBoolean("show_drawer_indicator", showDrawerIndicator);
        WeatherPagesFragment fragment = new WeatherPagesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weather_tabs, container, false);
        mToolbar = view.findViewById(R.id.toolbar);
        mFlipper = view.findViewById(R.id.flipper);
        mPager = view.findViewById(R.id.pager);
        mTabLayout = view.findViewById(R.id.tabs);
        Button addCityButton = view.findViewById(R.id.add_city_button);
        addCityButton.setOnClickListener(v -> startActivity(new Intent(getContext(), CitiesAvailableActivity.class)));
        // Cleared for each new view. Otherwise a reload after the view is recreated would match
        // the old key, return early and leave the new pager without an adapter.
        mCitiesKey = null;
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.weather_section);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(getArguments().getBoolean("show_drawer_indicator", true));
        // Started only after the toolbar is set, because the callbacks touch the views from
        // onCreateView. A loader that already has data delivers it again to onLoadFinished.
        LoaderManager.getInstance(this).initLoader(WEATHER_CITIES_CURSOR_LOADER_ID, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.weather_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.cities) {
            startActivity(new Intent(getContext(), CitiesActivity.class));
            return true;
        } else if (item.getItemId() == R.id.tides) {
            // Added to the back stack, so Back returns to the weather tabs.
            getParentFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, TidesFragment.newInstance())
                    .addToBackStack(null)
                    .commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // The projection must hold the three columns City.fromCursor reads, or
        // getColumnIndexOrThrow throws. The sort on weather_city_position sets the tab order.
        return new CursorLoader(getContext(), DatabaseContract.WeatherCities.CONTENT_URI,
                DatabaseContract.WeatherCities.DEFAULT_PROJECTION, null, null, "weather_city_position ASC");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        ArrayList<City> cities = new ArrayList<>();
        StringBuilder key = new StringBuilder();
        // A cursor delivered again may already have been read to its end; rewinding to -1 makes
        // the first moveToNext land on row 0.
        data.moveToPosition(-1);
        while (data.moveToNext()) {
            City city = City.fromCursor(data);
            cities.add(city);
            // For example, city 65 with no source followed by city 12 with source gis gives
            // "65/null;12/gis;". The name is not part of the key, so a row whose only change is
            // its name keeps the old tab title.
            key.append(city.getId()).append('/').append(city.getSource()).append(';');
        }
        // mCitiesKey starts as null, which no built key equals, so the first load always gets past
        // this check, even when there are no rows.
        if (key.toString().equals(mCitiesKey)) {
            return;
        }
        mCitiesKey = key.toString();
        mCities = cities;

        if (mCities.isEmpty()) {
            // Dropping the adapter also removes the previous city pages.
            mPager.setAdapter(null);
            mTabLayout.setVisibility(View.GONE);
            mFlipper.setDisplayedChild(EMPTY_LAYOUT);
            return;
        }

        // Child fragment manager because the pages are nested in this fragment. The offscreen
        // limit equals the city count (at least 1 here), so every page stays alive and keeps its
        // forecast while the user swipes.
        mPager.setAdapter(new WeatherPagesAdapter(getChildFragmentManager()));
        mPager.setOffscreenPageLimit(mCities.size());
        mTabLayout.setVisibility(View.VISIBLE);
        // Deferred to the next pass of the message queue. isAdded skips the setup if the fragment
        // has been detached by then, because getContext would return null.
        mTabLayout.post(() -> {
            if (isAdded()) {
                mTabLayout.setupWithViewPager(mPager);
                ContentHelper.setTabLayoutMode(getContext(), mTabLayout);
            }
        });
        mFlipper.setDisplayedChild(CONTENT_LAYOUT);
    }

    /**
     * The rows were copied into City objects, so no reference to the cursor remains to be
     * released.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }

    /**
     * getItem builds a fresh WeatherFragment from the city id and its saved source; a null source
     * asks for the server default.
     */
    private class WeatherPagesAdapter extends FragmentStatePagerAdapter {
        WeatherPagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mCities.get(position).getName();
        }

        @Override
        public Fragment getItem(int position) {
            return WeatherFragment.newInstance(mCities.get(position).getId(), mCities.get(position).getSource());
        }

        @Override
        public int getCount() {
            return mCities.size();
        }
    }
}
