/*
 * Gson maps the JSON "content" object onto a CityWeather, which getContent returns as the
 * response's content.
 */
package sakh.com.weather;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class CityWeatherResponse extends BaseResponse {
    @SerializedName("content")
    private CityWeather mCityWeather;

    @Override
    public CityWeather getContent() {
        return mCityWeather;
    }
}
