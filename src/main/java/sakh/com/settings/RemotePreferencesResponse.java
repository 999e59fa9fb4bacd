/*
 * A Gson response whose "content" field is a list of RemotePreference, returned by getContent for
 * getSettings.
 */
package sakh.com.settings;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.main.BaseResponse;

public class RemotePreferencesResponse extends BaseResponse {

    @SerializedName("content")
    private ArrayList<RemotePreference> mSettings;

    @Override
    public ArrayList<RemotePreference> getContent() {
        return mSettings;
    }
}
