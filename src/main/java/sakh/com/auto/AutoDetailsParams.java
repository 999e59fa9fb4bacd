package sakh.com.auto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One label/value row of the ad's parameters, info or discounts. Serializable so the discounts
 * travel to their dialog in the arguments.
 */
public class AutoDetailsParams implements Serializable {
    @SerializedName("label")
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
