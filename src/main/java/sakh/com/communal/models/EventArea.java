package sakh.com.communal.models;

import com.google.gson.annotations.SerializedName;

/**
 * An area the outages are listed for. The area spinner shows toString, the name.
 */
public class EventArea {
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

    @Override
    public String toString() {
        return mName;
    }
}
