/*
 * Gson reply for one ad: "content" becomes the AutoDetails that getContent returns, or null if
 * absent.
 */
package sakh.com.auto;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class AutoDetailsResponse extends BaseResponse {
    @SerializedName("content")
    private AutoDetails mAutoDetails;

    @Override
    public AutoDetails getContent() {
        return mAutoDetails;
    }
}
