package sakh.com.power.models;

import com.google.gson.annotations.SerializedName;

/**
 * A power outage category: its id for the category's list request and its tab name.
 */
public class PowerCategory {
    @SerializedName("id")
    private String mId;

    @SerializedName("name")
    private String mName;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
