package sakh.com.market;

import com.google.gson.annotations.SerializedName;

/**
 * One name and value row of an ad's parameters or info block.
 */
public class MarketDetailsParams {

    @SerializedName("name")
    private String mName;

    @SerializedName("value")
    private String mValue;

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
