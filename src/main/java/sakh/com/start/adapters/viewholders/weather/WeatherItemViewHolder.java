/*
 * Renders one weather day as a date line followed by a strip of forecast cells, one inflated view
 * per Forecast. bindView clears the strip before adding cells, so a rebound holder does not pile
 * up old forecasts. addForecast fills each cell's time, icon, temperature and wind, then appends
 * it with a right margin. The inflater is taken from the context once in the constructor and
 * reused for every cell.
 */
package sakh.com.start.adapters.viewholders.weather;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivario.app.R;

import sakh.com.start.adapters.viewholders.StartItemViewHolder;
import sakh.com.start.models.weather.ItemWeather;
import sakh.com.utils.AndroidUtils;
import sakh.com.weather.Forecast;
import sakh.com.weather.WeatherIcons;

public class WeatherItemViewHolder extends StartItemViewHolder<ItemWeather> {


    private TextView mDate;
    private LinearLayout mForecastsLayout;
    private LayoutInflater mLayoutInflater;

    public WeatherItemViewHolder(Context context, View rootView) {
        super(context, rootView);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDate = (TextView) rootView.findViewById(R.id.date);
        mForecastsLayout = (LinearLayout) rootView.findViewById(R.id.forecasts_layout);
    }

    @Override
    public void bindView(ItemWeather item) {

        if (!TextUtils.isEmpty(item.getDate())) {
            mDate.setVisibility(View.VISIBLE);
            // The day is appended after a comma only in this branch. With an empty date the whole
            // line is hidden, day included.
            mDate.setText(String.format("%s, %s", item.getDate(), item.getDay()));
        } else {
            mDate.setVisibility(View.GONE);
        }

        // removeAllViewsInLayout drops old cells without requesting a layout pass, and the addView
        // calls that follow do request one. A null forecast list leaves the strip empty.
        mForecastsLayout.removeAllViewsInLayout();
        if (item.getForecasts() != null) {
            for (Forecast forecast : item.getForecasts()) {
                addForecast(forecast);
            }
        }
    }

    private void addForecast(Forecast forecast) {
        // Inflating with a null parent means the XML root's layout params are not applied. That is
        // why params are built and set below before the cell is added.
        View forecastView = mLayoutInflater.inflate(R.layout.start_item_weather_forecast, null);

        TextView time = (TextView) forecastView.findViewById(R.id.time);
        ImageView weatherIcon = (ImageView) forecastView.findViewById(R.id.weatherIcon);
        TextView temperatureValue = (TextView) forecastView.findViewById(R.id.temperatureValue);
        TextView windValue = (TextView) forecastView.findViewById(R.id.windValue);
        ImageView windDirection = (ImageView) forecastView.findViewById(R.id.windDirection);

        time.setText(forecast.getTime());
        weatherIcon.setImageResource(WeatherIcons.getWeatherIcon(forecast.getIconCode(), forecast.isNight()));
        // Tapping the icon shows the forecast's text description as a short toast.
        weatherIcon.setOnClickListener(view -> Toast.makeText(getContext(), forecast.getDescription(), Toast.LENGTH_SHORT).show());

        // A degree sign and the Cyrillic letter С are appended, so a rounded value of 5 shows as
        // "5°С".
        temperatureValue.setText(forecast.getTemperatureRound() + "\u00b0\u0421");
        windValue.setText(String.format("%s м/с", forecast.getWindDetails().getWindSpeed()));
        // -1 означает отсутствие иконки направления ветра
        if (forecast.getWindDetails().getWindDirectionIcon() != -1) {
            windDirection.setImageResource(forecast.getWindDetails().getWindDirectionIcon());
            windDirection.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the arrow's space, so cells without a direction keep the same width
            // as those with one.
            windDirection.setVisibility(View.INVISIBLE);
        }


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // toDpi converts 8 to pixels for the screen density. The margin is on the right only, so
        // every cell, the last one included, gets space after it.
        params.setMargins(0, 0, AndroidUtils.toDpi(getContext(), 8), 0);
        forecastView.setLayoutParams(params);
        mForecastsLayout.addView(forecastView);
    }
}
