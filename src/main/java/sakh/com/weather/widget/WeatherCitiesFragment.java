/*
 * First step of choosing a city for a weather widget: lists cities from the shared
 * CitiesController and, on a tap, moves to WeatherSourcesFragment with the widget id and the
 * chosen city id. newInstance stores the widget id in the fragment arguments. The fragment
 * subscribes in onCreate, and onActivityCreated then either reuses a result kept across recreation
 * or requests the list. Controller callbacks switch the flipper among wait, content and error
 * panels, and a retry button repeats the request.
 */
package sakh.com.weather.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.weather.CitiesController;
import sakh.com.weather.City;

public class WeatherCitiesFragment extends BaseFragment implements DataLoadListener
{
    /**
     * Argument key under which newInstance stores the widget id and onCreate reads it back.
     */
    private static final String WEATHER_WIDGET_ID = "weather_widget_id";

    // layouts
    private static final int PLEASE_WAIT_LAYOUT = 0;
    /**
     * Flipper child indexes are 0 for wait, 1 for the city list and 2 for error.
     */
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    // widgets
    private TextView mErrorRequestText;
    private Button mRetryRequestButton;
    private RecyclerView mCitiesList;
    private ViewFlipper mFlipper;
    private Toolbar mToolbar;

    private CitiesController mCitiesModel;
    private int mWidgetId;

    public static WeatherCitiesFragment newInstance(int widgetId)
    {
        WeatherCitiesFragment fragment = new WeatherCitiesFragment();
        Bundle args = new Bundle();
        args.putInt(WEATHER_WIDGET_ID, widgetId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A null saved state rebuilds the shared controller, while recreation keeps the old
        // controller and its cached list; registering here puts the observer in place before
        // onActivityCreated makes any request.
        mCitiesModel = CitiesController.getInstance(savedInstanceState == null);
        mCitiesModel.registerObserver(this);
        // getInt returns 0 when the key is missing from the arguments.
        mWidgetId = getArguments().getInt(WEATHER_WIDGET_ID);
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Destroying the fragment drops this observer and clears the shared controller, so the next
        // getInstance call builds a new one.
        mCitiesModel.unregisterObserver(this);
        mCitiesModel.destroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        getActivity().setTitle("Выберите город");

        // Both checks are needed: cached data is reused only after a recreation, and a fresh start
        // always asks again.
        if (savedInstanceState != null && mCitiesModel.getResult() != null)
        {
            onSucceeded(mCitiesModel);
        }
        else
        {
            mCitiesModel.getCities();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View inflatedLayout = inflater.inflate(R.layout.fragment_weather_cities_available, container, false);
        mToolbar = inflatedLayout.findViewById(R.id.toolbar);
        mFlipper = inflatedLayout.findViewById(R.id.flipper);
        mCitiesList = inflatedLayout.findViewById(R.id.citiesList);
        mErrorRequestText = inflatedLayout.findViewById(R.id.error_text);
        mRetryRequestButton = inflatedLayout.findViewById(R.id.retry_button);
        mRetryRequestButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Retry repeats the request, and the controller's callbacks then drive the flipper
                // through wait to content or error.
                mCitiesModel.getCities();
            }
        });

        return inflatedLayout;
    }

    @Override
    public void onStarted(BaseController controller)
    {
        if (isAdded())
        {
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onSucceeded(BaseController controller)
    {
        if (isAdded())
        {
            // The result is cast without a type check. A null list shows the fixed error text,
            // while an empty list still shows the content panel with zero rows.
            ArrayList<City> cities = (ArrayList) controller.getResult();
            if (cities != null)
            {
                CitiesAdapter adapter = new CitiesAdapter(cities);
                // A new adapter and layout manager are set on every success, so after a retry the
                // new list replaces the old one instead of being appended to it.
                mCitiesList.setLayoutManager(new LinearLayoutManager(getContext()));
                mCitiesList.setAdapter(adapter);
                mFlipper.setDisplayedChild(CONTENT_LAYOUT);
            }
            else
            {
                mErrorRequestText.setText("Не удалось получить данные. Повторите запрос позже.");
                mFlipper.setDisplayedChild(ERROR_LAYOUT);
            }
        }
    }

    @Override
    public void onFailed(BaseController controller)
    {
        if (isAdded())
        {
            mErrorRequestText.setText(controller.getErrorMessage());
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }

    /**
     * Adapter over the city list; it keeps the list it is given as is.
     */
    private class CitiesAdapter extends RecyclerView.Adapter<CitiesAdapter.CityItemHolder>
    {
        private final ArrayList<City> mCities;

        public CitiesAdapter(ArrayList<City> cities)
        {
            mCities = cities;
        }

        @Override
        public CityItemHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new CityItemHolder(inflater.inflate(R.layout.item_weather_city, parent, false));
        }

        @Override
        public void onBindViewHolder(CityItemHolder holder, int position)
        {
            // bind reads the holder's current adapter position instead of using the position
            // argument.
            holder.bind();
        }

        @Override
        public int getItemCount()
        {
            return mCities.size();
        }

        class CityItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            TextView cityName;

            public CityItemHolder(View itemView)
            {
                super(itemView);
                // The whole row is clickable, and this holder handles the tap.
                itemView.setOnClickListener(this);
                cityName = itemView.findViewById(R.id.cityName);
            }

            public void bind()
            {
                cityName.setText(mCities.get(getAdapterPosition()).getName());
            }

            @Override
            public void onClick(View v)
            {
                FragmentTransaction weatherSourceFragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // The city id at the tapped row and the widget id go to the next step, which
                // replaces this fragment in the content container under the tag step.
                weatherSourceFragmentTransaction.replace(android.R.id.content, WeatherSourcesFragment.newInstance(mWidgetId, mCities.get(getAdapterPosition()).getId()), "step");
                // Adding to the back stack lets Back return to this city list.
                weatherSourceFragmentTransaction.addToBackStack(null);
                weatherSourceFragmentTransaction.commit();
            }
        }
    }
}
