package sakh.com.weather;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.main.BaseResponse;

/**
 * Wraps the reply's "content" list of weather sources, which is null if the key is absent.
 */
public class WeatherSourcesResponse extends BaseResponse {
    @SerializedName("content")
    private ArrayList<WeatherSource> mWeatherSources;

    @Override
    public ArrayList<WeatherSource> getContent() {
        return mWeatherSources;
    }
}
