package sakh.com.business;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

/**
 * The address of a vCard file made by the server.
 */
public class VCardUrlResponse extends BaseResponse {

    @SerializedName("content")
    private String mUrl;

    @Override
    public String getContent() {
        return mUrl;
    }
}
