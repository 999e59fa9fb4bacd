/*
 * Holds one day of a start-list weather entry, filled by Gson from the JSON keys "day", "date" and
 * "forecast" and exposed through plain getters.
 */
package sakh.com.start.models.weather;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.start.models.StartListItem;
import sakh.com.weather.Forecast;

public class ItemWeather extends StartListItem {

    @SerializedName("day")
    private String mDay;

    @SerializedName("date")
    private String mDate;

    /**
     * Stays null when the JSON has no "forecast" key, so getForecasts can return null.
     */
    @SerializedName("forecast")
    private ArrayList<Forecast> mForecasts;

    public String getDate() {
        return mDate;
    }

    public String getDay() {
        return mDay;
    }

    public ArrayList<Forecast> getForecasts() {
        return mForecasts;
    }
}
