/*
 * Gson model for the send-event response, whose JSON "content" field is returned by getContent.
 */
package sakh.com.addform;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class SendEventResponse extends BaseResponse {

    @SerializedName("content")
    private String mData;

    @Override
    public String getContent() {
        return mData;
    }
}
