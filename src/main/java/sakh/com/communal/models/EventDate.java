package sakh.com.communal.models;

import com.google.gson.annotations.SerializedName;

/**
 * A date with outages: its id for the list request and its tab name.
 */
public class EventDate {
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
