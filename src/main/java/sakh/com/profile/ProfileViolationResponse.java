package sakh.com.profile;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

/**
 * Gson envelope whose "content" is a boolean result, false when absent.
 */
public class ProfileViolationResponse extends BaseResponse {
    @SerializedName("content")
    private boolean result;

    @Override
    public Boolean getContent() {
        return result;
    }
}
