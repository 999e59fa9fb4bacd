/*
 * Fetches the list of cities from the server through CitiesController and lets the user tick which
 * ones are stored in the local weather-cities table. The fragment registers as the controller's
 * observer, asks it for cities, and switches a ViewFlipper between waiting, list and error pages
 * as onStarted, onSucceeded and onFailed arrive. Each row's checkbox shows whether a row with that
 * city id exists in the content provider, and toggling it inserts or deletes that row at once.
 */
package sakh.com.weather;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.database.providers.DatabaseContract;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;

public class CitiesAvailableFragment extends BaseFragment implements DataLoadListener {
    /**
     * Child indices of the ViewFlipper; they must follow the order of its children in the layout.
     */
    private static final int ERROR_LAYOUT = 2;
    private static final int CONTENT_LAYOUT = 1;
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private CitiesController mCitiesModel;
    private ViewFlipper mFlipper;
    private RecyclerView mCitiesList;
    private TextView mErrorRequestText;
    private Button mRetryRequestButton;
    private Toolbar mToolbar;
    public CitiesAvailableFragment() {
    }

    public static CitiesAvailableFragment newInstance() {
        return new CitiesAvailableFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start builds a new controller; after recreation the static instance is reused so
        // a result fetched before rotation can still be shown.
        mCitiesModel = CitiesController.getInstance(savedInstanceState == null);
        mCitiesModel.registerObserver(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity)getActivity()).setToolbar(mToolbar);
        ((BaseActivity)getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
        // On restore with a result already held, the list is drawn without a new request;
        // otherwise the request is made and the callbacks update the page.
        if(savedInstanceState != null && mCitiesModel.getResult() != null) {
            onSucceeded(mCitiesModel);
        } else {
            mCitiesModel.getCities();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops callbacks to this fragment, then clears the controller's static instance.
        mCitiesModel.unregisterObserver(this);
        mCitiesModel.destroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_weather_cities_available, container, false);
        mToolbar = (Toolbar) fragmentView.findViewById(R.id.toolbar);
        mFlipper = (ViewFlipper)fragmentView.findViewById(R.id.flipper);
        mCitiesList = (RecyclerView)fragmentView.findViewById(R.id.citiesList);
        mErrorRequestText = (TextView)fragmentView.findViewById(R.id.error_text);
        mRetryRequestButton = (Button)fragmentView.findViewById(R.id.retry_button);
        // Retry repeats the same request; the waiting page comes back when the controller reports
        // onStarted.
        mRetryRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCitiesModel.getCities();
            }
        });
        return fragmentView;
    }

    @Override
    public void onStarted(BaseController controller) {
        // isAdded guards each callback, since the controller may answer after the fragment has
        // left its activity and its views or context are gone.
        if(isAdded()) {
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if(isAdded()) {
            // The controller's result is expected to be the list of City parsed from
            // CitiesResponse; a null list is shown as the error page rather than as an empty list.
            ArrayList<City> cities = (ArrayList<City>) controller.getResult();
            if(cities != null) {
                CitiesAdapter adapter = new CitiesAdapter(cities);
                // A new adapter and layout manager are set on every success, so a retry replaces
                // the old rows entirely.
                mCitiesList.setLayoutManager(new LinearLayoutManager(getContext()));
                mCitiesList.setAdapter(adapter);
                mFlipper.setDisplayedChild(CONTENT_LAYOUT);
            } else {
                mErrorRequestText.setText("Не удалось получить данные. Повторите запрос позже.");
                mFlipper.setDisplayedChild(ERROR_LAYOUT);
            }
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if(isAdded()) {
            // The controller supplies the error text shown on failure.
            mErrorRequestText.setText(controller.getErrorMessage());
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }

    /**
     * Binds the fetched cities to rows whose checkboxes read and write the local table directly.
     */
    private class CitiesAdapter extends RecyclerView.Adapter<CitiesAdapter.CityItemHolder>{
        private final ArrayList<City> mCities;
        public CitiesAdapter(ArrayList<City> cities) {
            mCities = cities;
        }

        /**
         * Queries the provider for rows whose weather_city_id matches the city id through LIKE
         * with no wildcards; any row found means the city is already saved. The cursor is closed
         * on both branches.
         */
        private boolean checkContains(City city) {
            Cursor cursor = getContext().getContentResolver().query(DatabaseContract.WeatherCities.CONTENT_URI, DatabaseContract.WeatherCities.DEFAULT_PROJECTION, "weather_city_id LIKE ?", new String[]{city.getId()}, null);
            if(cursor.getCount()>0) {
                cursor.close();
                return true;
            }
            cursor.close();
            return false;
        }
        @NonNull
        @Override
        public CityItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CityItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_weather_city_available, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CitiesAdapter.CityItemHolder holder, int position) {
            holder.bind();
        }

        @Override
        public int getItemCount() {
            return mCities.size();
        }

        class CityItemHolder extends RecyclerView.ViewHolder {
            TextView cityName;
            CheckBox cityCheck;
            public CityItemHolder(@NonNull View itemView) {
                super(itemView);
                // Tapping anywhere on the row flips the checkbox and then fires its click
                // listener, so a row tap stores or removes the city just like tapping the box.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cityCheck.setChecked(!cityCheck.isChecked());
                        cityCheck.callOnClick();
                    }
                });
                cityName = (TextView) itemView.findViewById(R.id.cityName);
                cityCheck = (CheckBox) itemView.findViewById(R.id.cityCheck);
            }

            /**
             * Uses getAdapterPosition rather than the bound position for both text and state; the
             * checkbox listener is set anew on every bind because holders are reused for other
             * cities.
             */
            public void bind() {
                cityName.setText(mCities.get(getAdapterPosition()).getName());
                // setChecked alone does not fire the click listener, so restoring the saved state
                // while binding writes nothing to the database.
                cityCheck.setChecked(checkContains(mCities.get(getAdapterPosition())));
                cityCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // isChecked is read after the toggle, so checked means insert the id and
                        // name as a new row, and unchecked means delete every row with that id.
                        if(cityCheck.isChecked()) {
                            ContentValues values = new ContentValues();
                            values.put("weather_city_id", mCities.get(getAdapterPosition()).getId());
                            values.put("weather_city_name", mCities.get(getAdapterPosition()).getName());
                            getContext().getContentResolver().insert(DatabaseContract.WeatherCities.CONTENT_URI, values);
                        } else {
                            getContext().getContentResolver().delete(DatabaseContract.WeatherCities.CONTENT_URI, "weather_city_id LIKE ?", new String[]{mCities.get(getAdapterPosition()).getId()});
                        }
                    }
                });
            }
        }
    }
}
