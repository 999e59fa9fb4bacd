/*
 * Holds one forecast day parsed by Gson: its date and weekday as strings, separate day and night
 * summaries, and the finer-grained forecasts within that day.
 */
package sakh.com.weather;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DayForecast {
    @SerializedName("date")
    private String mDate;
    @SerializedName("dayOfWeek")
    private String mDayOfWeek;
    @SerializedName("day")
    private WeatherData mDay;
    @SerializedName("night")
    private WeatherData mNight;
    @SerializedName("data")
    private ArrayList<Forecast> mForecasts;

    public String getDate() {
        return mDate;
    }

    public String getDayOfWeek() {
        return mDayOfWeek;
    }

    public WeatherData getDayWeather() {
        return mDay;
    }

    public WeatherData getNightWeather() {
        return mNight;
    }

    public ArrayList<Forecast> getForecasts() {
        return mForecasts;
    }
}
