/*
 * Gson envelope whose "content" field is parsed as a Profile.
 */
package sakh.com.profile;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class ProfileResponse extends BaseResponse {
    @SerializedName("content")
    private Profile mProfile;

    @Override
    public Profile getContent() {
        return mProfile;
    }
}
