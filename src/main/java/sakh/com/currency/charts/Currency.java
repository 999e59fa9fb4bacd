package sakh.com.currency.charts;

import com.google.gson.annotations.SerializedName;

/**
 * A currency that has a rate history: its key for history requests and its name for the tab.
 */
public class Currency {
    @SerializedName("key")
    private String mKey;
    @SerializedName("name")
    private String mName;

    public String getKey() {
        return mKey;
    }

    public String getName() {
        return mName;
    }
}
