/*
 * Holds one city's weather as parsed by Gson: the city, the source in use and the others
 * available, current conditions, upcoming forecasts and per-day forecasts.
 */
package sakh.com.weather;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CityWeather {
    @SerializedName("city")
    private City mCity;
    @SerializedName("source")
    private WeatherSource mWeatherSource;
    @SerializedName("availableSources")
    private ArrayList<WeatherSource> mAvailableSources;
    @SerializedName("current")
    private CurrentWeather mCurrentWeather;
    @SerializedName("nextForecast")
    private ArrayList<Forecast> mNextForecasts;
    @SerializedName("forecast")
    private ArrayList<DayForecast> mNextDaysForecast;

    public City getCity() {
        return mCity;
    }

    public WeatherSource getWeatherSource() {
        return mWeatherSource;
    }

    public CurrentWeather getCurrentWeather() {
        return mCurrentWeather;
    }

    public ArrayList<Forecast> getNextForecasts() {
        return mNextForecasts;
    }

    public ArrayList<DayForecast> getNextDaysForecast() {
        return mNextDaysForecast;
    }

    public ArrayList<WeatherSource> getAvailableWeatherSources() {
        return mAvailableSources;
    }

    /**
     * Collects the names in the same order as the available sources, so index i in the array names
     * source i; an empty list gives an empty array.
     */
    public String[] getAvailableWeatherSourcesNames() {
        ArrayList<String> names = new ArrayList<>();
        for(WeatherSource source: mAvailableSources) {
            names.add(source.getName());
        }
        return names.toArray(new String[names.size()]);
    }
}
