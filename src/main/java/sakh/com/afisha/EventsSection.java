package sakh.com.afisha;

import com.google.gson.annotations.SerializedName;

/**
 * One tab of the events screen: its title and the type that EventsController puts into the path.
 */
public class EventsSection {

    @SerializedName("name")
    private String mName;

    @SerializedName("url")
    private String mUrl;

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }
}
