/*
 * A Gson response whose "content" field is a single RemotePreference; setSettings requests parse
 * into this type.
 */
package sakh.com.settings;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class RemotePreferenceResponse extends BaseResponse {

    @SerializedName("content")
    private RemotePreference mRemotePreference;

    @Override
    public RemotePreference getContent() {
        return mRemotePreference;
    }
}
