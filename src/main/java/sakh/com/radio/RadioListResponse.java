/*
 * Maps the JSON field "content" to a list of radio channels and returns that list from getContent
 * as the response body.
 */
package sakh.com.radio;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.main.BaseResponse;

public class RadioListResponse extends BaseResponse {

    @SerializedName("content")
    private ArrayList<RadioChannel> mRadioChannels;

    @Override
    public ArrayList<RadioChannel> getContent() {
        return mRadioChannels;
    }
}
