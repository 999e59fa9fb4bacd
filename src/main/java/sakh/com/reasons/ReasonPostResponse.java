/*
 * Gson target for the reply to a complaint post; getContent returns its boolean "response" key
 * boxed as a Boolean.
 */
package sakh.com.reasons;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class ReasonPostResponse extends BaseResponse {
    @SerializedName(value = "response")
    private boolean mResult;

    @Override
    public Boolean getContent() {
        return mResult;
    }

}
