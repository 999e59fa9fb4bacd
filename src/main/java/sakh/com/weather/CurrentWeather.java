/*
 * Holds the current conditions read by Gson from JSON: temperature, pressure, humidity, wind text
 * and details, icon code, night flag, time, description and precipitation; fields absent from the
 * JSON keep Java defaults such as 0 or false.
 */
package sakh.com.weather;

import com.google.gson.annotations.SerializedName;

public class CurrentWeather {
    @SerializedName("temperature")
    private float mTemperature;
    @SerializedName("pressure")
    private float mPressure;
    @SerializedName("humidity")
    private int mHumidity;
    @SerializedName("wind")
    private String mWind;
    @SerializedName("windDetails")
    private WindDetails mWindDetails;
    @SerializedName("iconCode")
    private int mIconCode;
    @SerializedName("isNight")
    private boolean mIsNight;
    @SerializedName("datetime")
    private String mDateTime;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("precipitation")
    private float mPrecipitation;

    /**
     * Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2.
     */
    public int getTemperatureRound() {
        return Math.round(mTemperature);
    }

    public float getTemperature() {
        return mTemperature;
    }

    public float getPressure() {
        return mPressure;
    }

    public int getHumidity() {
        return mHumidity;
    }

    public String getWind() {
        return mWind;
    }

    public WindDetails getWindDetails() {
        return mWindDetails;
    }

    public int getIconCode() {
        return mIconCode;
    }

    public boolean isNight() {
        return mIsNight;
    }

    public String getDateTime() {return mDateTime;}

    public String getDescription() {return mDescription;}

    public float getPrecipitation() {
        return mPrecipitation;
    }
}
