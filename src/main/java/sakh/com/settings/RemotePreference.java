package sakh.com.settings;

import com.google.gson.annotations.SerializedName;

/**
 * One setting kept on the server: its preference key and its value as text ("true"/"false").
 */
public class RemotePreference {

    @SerializedName("key")
    private String mSettingsKey;
    @SerializedName("value")
    private String mSettingsValue;

    public String getSettingsKey() {
        return mSettingsKey;
    }

    public String getSettingsValue() {
        return mSettingsValue;
    }
}
