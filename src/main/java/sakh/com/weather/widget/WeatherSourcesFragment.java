/*
 * Shows the weather sources available for one city while an app widget is being configured, and
 * saves the one the user taps for that widget. The fragment registers as a listener of the sources
 * controller and asks it for the city's sources. It then flips between wait, list and error
 * screens as the controller reports start, success or failure. A tap on a list row writes the city
 * and source ids under keys suffixed with the widget id. It then broadcasts an update to the
 * provider matching the widget's layout and finishes the activity with an OK result.
 */
package sakh.com.weather.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.weather.WeatherSource;
import sakh.com.weather.WeatherSourcesController;

public class WeatherSourcesFragment extends BaseFragment implements DataLoadListener {

    /**
     * Argument bundle keys, written by newInstance and read back in onCreate.
     */
    private static final String WEATHER_CITY_ID = "weather_city_id";
    private static final String WEATHER_WIDGET_ID = "weather_widget_id";

    /**
     * Child indexes of the ViewFlipper, so they must follow the order of the flipper's children in
     * the layout: 0 is the wait screen, 1 the list and 2 the error screen.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    private Toolbar mToolbar;
    private WeatherSourcesController mWeatherSourcesModel;
    private ViewFlipper mFlipper;
    private RecyclerView mWeatherSourcesList;
    private TextView mErrorRequestText;
    private Button mRetryRequestButton;

    private int mWidgetId;
    private String mCityId;
    /**
     * Result intent carrying the widget id; it is returned first as cancelled and then as OK once
     * a source is picked.
     */
    private Intent mResultValue;

    public WeatherSourcesFragment() {
        // Required empty public constructor
    }

    /**
     * The fragment must be built through this factory, because onCreate reads both values from the
     * arguments and getArguments() is null when none were set.
     */
    public static WeatherSourcesFragment newInstance(int widgetId, String cityId) {
        WeatherSourcesFragment fragment = new WeatherSourcesFragment();
        Bundle args = new Bundle();
        args.putInt(WEATHER_WIDGET_ID, widgetId);
        args.putString(WEATHER_CITY_ID, cityId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passes true only when there is no saved state, that is, on a fresh creation rather than
        // a recreation.
        mWeatherSourcesModel = WeatherSourcesController.getInstance(savedInstanceState == null);
        mWidgetId = getArguments().getInt(WEATHER_WIDGET_ID);
        mCityId = getArguments().getString(WEATHER_CITY_ID);
        mResultValue = new Intent();
        mResultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetId);
        // Sets a cancelled result up front, so leaving the activity without choosing a source
        // reports cancellation for this widget id; a row tap replaces it with RESULT_OK.
        getActivity().setResult(Activity.RESULT_CANCELED, mResultValue);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters before destroying the controller so it stops calling back into this
        // fragment.
        mWeatherSourcesModel.unregisterObserver(this);
        mWeatherSourcesModel.destroy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getActivity().setTitle("Выберите источник");

        // Registers before any request so the start and result callbacks reach this fragment.
        mWeatherSourcesModel.registerObserver(this);
        // After a recreation where the controller already holds a result, the list is rebuilt from
        // it with no new request; otherwise a request for mCityId starts.
        if(savedInstanceState != null && mWeatherSourcesModel.getResult() != null) {
            onSucceeded(mWeatherSourcesModel);
        } else {
            mWeatherSourcesModel.getWeatherSources(mCityId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_weather_sources_available, container, false);

        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        mFlipper = (ViewFlipper) rootView.findViewById(R.id.flipper);
        mWeatherSourcesList = (RecyclerView) rootView.findViewById(R.id.sourcesList);
        mErrorRequestText = (TextView) rootView.findViewById(R.id.error_text);
        mRetryRequestButton = (Button) rootView.findViewById(R.id.retry_button);
        // Retry repeats the same request for the same city; onStarted then switches back to the
        // wait screen.
        mRetryRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWeatherSourcesModel.getWeatherSources(mCityId);
            }
        });

        return rootView;
    }

    @Override
    public void onStarted(BaseController controller) {
        // Callbacks can arrive while the fragment is not attached, and in that case the views are
        // left untouched.
        if(isAdded()) {
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if(isAdded()) {
            @SuppressWarnings("unchecked")
            ArrayList<WeatherSource> weatherSourceList = (ArrayList<WeatherSource>) controller.getResult();
            // A null result is shown as an error with a fixed message, not as an empty list; an
            // empty non-null list shows the content screen with no rows.
            if (weatherSourceList == null) {
                mErrorRequestText.setText("Не удалось получить данные. Повторите запрос позже.");
                mFlipper.setDisplayedChild(ERROR_LAYOUT);
            } else {
                WeatherSourcesAdapter weatherSourcesAdapter = new WeatherSourcesAdapter(weatherSourceList);
                // A new layout manager and adapter are set on each success, so a retry replaces
                // the old rows.
                mWeatherSourcesList.setLayoutManager(new LinearLayoutManager(getContext()));
                mWeatherSourcesList.setAdapter(weatherSourcesAdapter);
                mFlipper.setDisplayedChild(CONTENT_LAYOUT);
            }
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if(isAdded()) {
            // The failure text comes from the controller rather than from this fragment.
            mErrorRequestText.setText(controller.getErrorMessage());
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }

    /**
     * Keeps the list reference it is given rather than a copy; rows show only names, and the
     * source id is read when a row is tapped.
     */
    private class WeatherSourcesAdapter extends RecyclerView.Adapter<WeatherSourcesAdapter.WeatherSourceItemHolder> {

        private final ArrayList<WeatherSource> mWeatherSources;

        public WeatherSourcesAdapter(ArrayList<WeatherSource> sources) {
            mWeatherSources = sources;
        }

        @Override
        public WeatherSourceItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_weather_source, parent, false);
            return new WeatherSourceItemHolder(view);
        }

        @Override
        public void onBindViewHolder(WeatherSourceItemHolder holder, int position) {
            // bind reads its row index from getAdapterPosition instead of the position parameter.
            holder.bind();
        }

        @Override
        public int getItemCount() {
            return mWeatherSources.size();
        }

        class WeatherSourceItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView sourceName;

            public WeatherSourceItemHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                sourceName = itemView.findViewById(R.id.sourceName);
            }

            public void bind() {
                sourceName.setText(mWeatherSources.get(getAdapterPosition()).getName());
            }

            @Override
            public void onClick(View view) {
                // Stores this widget's city and chosen source under keys ending in the widget id;
                // both widget providers read these same keys.
                SharedPreferences sharedPreferences = getContext().getSharedPreferences(
                        "weather_widget_preferences", Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("weather_widget_city_id_" + mWidgetId, mCityId);
                editor.putString("weather_widget_source_id_" + mWidgetId,
                        mWeatherSources.get(getAdapterPosition()).getId());
                // commit writes synchronously, so the values are stored before the update
                // broadcast below makes a provider read them.
                editor.commit();

                AppWidgetManager appWidgetManager= AppWidgetManager.getInstance(getContext());
                AppWidgetProviderInfo appWidgetProviderInfo = appWidgetManager.getAppWidgetInfo(mWidgetId);
                // The provider is chosen by the widget's initial layout: 4x2 goes to
                // WeatherWidgetProvider and 2x1 to WeatherWidgetSmallProvider. Any other layout
                // sends no broadcast, but the result below is still OK.
                switch (appWidgetProviderInfo.initialLayout) {
                    case R.layout.weather_widget_4x2: {
                        Intent intent = new Intent(getContext(), WeatherWidgetProvider.class);
                        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                        // Passing only this id limits the update to the widget just configured.
                        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{mWidgetId});
                        getActivity().sendBroadcast(intent);
                        break;
                    }
                    case R.layout.weather_widget_2x1: {
                        Intent intent = new Intent(getContext(), WeatherWidgetSmallProvider.class);
                        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{mWidgetId});
                        getActivity().sendBroadcast(intent);
                        break;
                    }
                    default:
                        break;
                }

                // mResultValue carries the widget id, which the widget host needs with a
                // configuration result.
                getActivity().setResult(Activity.RESULT_OK, mResultValue);
                getActivity().finish();
            }
        }
    }
}
