/*
 * Holds one forecast point parsed by Gson, with its time, date, temperature, icon code, night
 * flag, wind, description and precipitation; the same shape serves the next-forecast list and each
 * day's entries.
 */
package sakh.com.weather;

import com.google.gson.annotations.SerializedName;

public class Forecast {
    @SerializedName("time")
    private String mTime;
    @SerializedName("date")
    private String mDate;
    @SerializedName("temperature")
    private float mTemperature;
    @SerializedName("iconCode")
    private int mIconCode;
    @SerializedName("isNight")
    private boolean mIsNight;
    @SerializedName("wind")
    private String mWind;
    @SerializedName("windDetails")
    private WindDetails mWindDetails;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("precipitation")
    private float mPrecipitation;

    public String getTime() {
        return mTime;
    }

    public String getDate() {return mDate;}

    /**
     * Rounds to the nearest whole degree for display, e.g. 14.4 gives 14 and 14.5 gives 15.
     */
    public int getTemperatureRound() {
        return Math.round(mTemperature);
    }

    public float getTemperature() {
        return mTemperature;
    }

    public int getIconCode() {
        return mIconCode;
    }

    public boolean isNight() {
        return mIsNight;
    }

    public String getWind() {
        return mWind;
    }

    public WindDetails getWindDetails() {
        return mWindDetails;
    }

    public String getDescription() {
        return mDescription;
    }

    public float getPrecipitation() {
        return mPrecipitation;
    }
}
