/*
 * Gson wrapper for the URL list response: the JSON "content" object maps to urls, and getContent
 * returns it as AntiBanNewUrlsData.
 */
package sakh.com.utils.antiban.controllers.responses;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;
import sakh.com.utils.antiban.models.AntiBanNewUrlsData;

public class AntiBanNewUrlsResponse extends BaseResponse {

    @SerializedName("content") private AntiBanNewUrlsData urls;

    @Override
    public AntiBanNewUrlsData getContent() {
        return urls;
    }
}
