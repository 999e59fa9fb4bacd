package sakh.com.weather;

import com.google.gson.annotations.SerializedName;

/**
 * The day or night summary of one day's forecast. Missing numbers stay 0.
 */
public class WeatherData {
    @SerializedName("temperature")
    private float mTemperature;
    @SerializedName("iconCode")
    private int mIconCode;

    public int getTemperatureRound() {
        return Math.round(mTemperature);
    }

    public int getIconCode() {
        return mIconCode;
    }
}
