/*
 * Holds the tides payload that Gson reads from the JSON content field, and returns it as the
 * response content.
 */
package sakh.com.weather.tides;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

/**
 * Response object which contain tides data
 */
public class TidesResponse extends BaseResponse
{
    @SerializedName("content")
    private String mTidesData;

    @Override
    public String getContent()
    {
        return mTidesData;
    }
}
