/*
 * Describes the start list's weather section. Gson fills the forecast provider from
 * "forecast_provider", both item types of the section are ItemWeather, and the section reports
 * itself as Section.Weather with a new WeatherPagesFragment as its root screen.
 */
package sakh.com.start.models.weather;

import androidx.fragment.app.Fragment;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.Section;
import sakh.com.start.models.StartListItemSection;
import sakh.com.weather.WeatherPagesFragment;

public class ListItemWeatherSection extends StartListItemSection<ItemWeather, ItemWeather> {

    @SerializedName("forecast_provider")
    private String mForecastProvider;

    public String getForecastProvider() {
        return mForecastProvider;
    }

    @Override
    public Section getSection() {
        return Section.Weather;
    }

    @Override
    public Fragment getRootFragment() {
        return WeatherPagesFragment.newInstance(false);
    }

}
