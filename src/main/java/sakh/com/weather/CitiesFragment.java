/*
 * Shows the saved weather cities from the content provider in position order and lets the user
 * reorder them by dragging and remove them by dismissing a row. A CursorLoader supplies rows,
 * which the adapter copies into a list of City; drags change only that list and set a modified
 * flag, while dismissals delete from the provider immediately. When the activity finishes after
 * any drag, the list order is written back as weather_city_position. The menu opens
 * CitiesAvailableActivity to add cities.
 */
package sakh.com.weather;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import sakh.com.database.providers.DatabaseContract;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseFragment;
import sakh.com.recyclers.RecyclerItemTouchHelperAdapter;
import sakh.com.recyclers.RecyclerItemTouchHelperCallback;
import sakh.com.recyclers.RecyclerItemTouchHelperViewHolder;

public class CitiesFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final int CITIES_WEATHER_CURSOR_LOADER_ID = 73;
    private RecyclerView mCitiesList;
    private Toolbar mToolbar;
    private CitiesAdapter mCitiesAdapter;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Set by the first drag and never cleared; it makes swapCursor keep the on-screen order and
     * onDestroy save it.
     */
    private boolean mIsModified;

    public static CitiesFragment newInstance() {
        return new CitiesFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity)getActivity()).setToolbar(mToolbar);
        ((BaseActivity)getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
        // A fresh start reuses any existing loader; after recreation restartLoader forces a new
        // query, because the adapter reads rows with moveToNext from the cursor's current position
        // and a cursor already walked to its end would give no cities.
        if(savedInstanceState == null) {
            getLoaderManager().initLoader(CITIES_WEATHER_CURSOR_LOADER_ID, null, this);
        } else {
            getLoaderManager().restartLoader(CITIES_WEATHER_CURSOR_LOADER_ID, null, this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Order is saved only when the activity is really finishing, not on a configuration
        // change, and only if a drag happened.
        if(getActivity().isFinishing() && mIsModified) {
            updateCitiesSequence(mCitiesAdapter.getCities());
        }
    }

    /**
     * Writes each city's list index as its position, one update per city matched by id; for
     * example a list of [B, A] after a drag stores B at 0 and A at 1. One ContentValues is cleared
     * and reused for every row.
     */
    private void updateCitiesSequence(ArrayList<City> cities) {
        ContentValues values = new ContentValues();
        for (City city: cities) {
            values.clear();
            values.put("weather_city_position", cities.indexOf(city));
            getContext().getContentResolver().update(DatabaseContract.WeatherCities.CONTENT_URI, values, "weather_city_id LIKE ?", new String[]{city.getId()});
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_weather_cities, container, false);
        mToolbar = (Toolbar) fragmentView.findViewById(R.id.toolbar);
        mCitiesList = (RecyclerView) fragmentView.findViewById(R.id.citiesList);
        mCitiesList.setLayoutManager(new LinearLayoutManager(getContext()));
        setHasOptionsMenu(true);
        return fragmentView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.weather_cities_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Opens the list of available cities where new ones are ticked into the table.
        if(id == R.id.add_cities) {
            startActivity(new Intent(getContext(), CitiesAvailableActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Selects all saved cities sorted by weather_city_position, the column
        // updateCitiesSequence writes.
        return new CursorLoader(getActivity(), DatabaseContract.WeatherCities.CONTENT_URI, DatabaseContract.WeatherCities.DEFAULT_PROJECTION, null, null, "weather_city_position ASC");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // The first cursor builds the adapter and attaches drag and dismiss handling; later
        // cursors are swapped into the same adapter so the touch helper stays bound to it.
        if(mCitiesAdapter==null) {
            mCitiesAdapter = new CitiesAdapter(data);
            mCitiesList.setAdapter(mCitiesAdapter);
            mItemTouchHelper = new ItemTouchHelper((new RecyclerItemTouchHelperCallback(mCitiesAdapter)));
            mItemTouchHelper.attachToRecyclerView(mCitiesList);
        } else {
            mCitiesAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Clears the list when the loader's data is released, except while the activity finishes,
        // so onDestroy can still read the order to save.
        if (loader.getId() == CITIES_WEATHER_CURSOR_LOADER_ID && !getActivity().isFinishing()) {
            mCitiesAdapter.getCities().clear();
        }
    }

    private class CitiesAdapter extends RecyclerView.Adapter<CitiesAdapter.CityItemHolder> implements RecyclerItemTouchHelperAdapter {
        private ArrayList<City> mCities;
        private Cursor mCursor;
        /**
         * Copies every row into City objects up front; from then on the list, not the cursor,
         * backs the rows.
         */
        public CitiesAdapter(Cursor cursor) {
            mCities = new ArrayList<>();
            mCursor = cursor;
            while (mCursor.moveToNext()) {
                mCities.add(City.fromCursor(mCursor));
            }
        }

        public void swapCursor(Cursor cursor) {
            // The same cursor delivered again is ignored, since its rows were already read and it
            // sits past its last row.
            if(cursor==mCursor) {
                return;
            }
            mCursor = cursor;
            final ArrayList<City> previous = new ArrayList<>(mCities);
            mCities.clear();
            while (mCursor.moveToNext()) {
                mCities.add(City.fromCursor(mCursor));
            }
            // Keep an unsaved drag order; cities not listed before go to the end.
            if(mIsModified) {
                // Collections.sort is stable, so cities absent from the previous list keep their
                // cursor order among themselves.
                Collections.sort(mCities, new Comparator<City>() {
                    @Override
                    public int compare(City a, City b) {
                        return Integer.compare(indexOfCity(previous, a), indexOfCity(previous, b));
                    }
                });
            }
            this.notifyDataSetChanged();
        }

        /**
         * Returns the index of the city with the same id, or Integer.MAX_VALUE when none matches;
         * e.g. previous [C, A] gives A the index 1 and a new city B the maximum.
         */
        private int indexOfCity(ArrayList<City> cities, City city) {
            for (int i = 0; i < cities.size(); i++) {
                if (cities.get(i).getId().equals(city.getId())) {
                    return i;
                }
            }
            return Integer.MAX_VALUE;
        }

        public ArrayList<City> getCities() {
            return mCities;
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            Collections.swap(mCities, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            mIsModified = true;
            return true;
        }

        @Override
        public void onItemDismiss(int position) {
            // Deletes from the provider first, reading the id while the city is still at that
            // position, then removes it from the list.
            getContext().getContentResolver().delete(DatabaseContract.WeatherCities.CONTENT_URI, "weather_city_id LIKE ?", new String[]{mCities.get(position).getId()});
            mCities.remove(position);
            notifyItemRemoved(position);

        }

        @NonNull
        @Override
        public CityItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CityItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_weather_city, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CitiesAdapter.CityItemHolder holder, int position) {
            holder.bind();
        }

        @Override
        public int getItemCount() {
            return mCities.size();
        }

        class CityItemHolder extends RecyclerView.ViewHolder implements RecyclerItemTouchHelperViewHolder{
            TextView cityName;
            public CityItemHolder(@NonNull View itemView) {
                super(itemView);
                cityName = (TextView) itemView.findViewById(R.id.cityName);
            }

            public void bind() {
                cityName.setText(mCities.get(getAdapterPosition()).getName());
            }

            @Override
            public void onItemSelected() {
                // Highlights the row while it is being dragged; onItemClear restores the
                // transparent background.
                itemView.setBackgroundColor(Color.LTGRAY);

            }

            @Override
            public void onItemClear() {
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
}
