/*
 * Gson maps the JSON "content" array onto a list of City, which getContent returns as the
 * response's content.
 */
package sakh.com.weather;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.main.BaseResponse;

public class CitiesResponse extends BaseResponse {
    @SerializedName("content")
    private ArrayList<City> mCities;

    @Override
    public ArrayList<City> getContent() {
        return mCities;
    }
}
