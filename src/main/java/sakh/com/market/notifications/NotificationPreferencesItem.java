package sakh.com.market.notifications;

import com.google.gson.annotations.SerializedName;

/**
 * One notification setting: the form field name, its label and its value, "1" for on and "0" for
 * off.
 */
public class NotificationPreferencesItem {

    @SerializedName("name")
    private String mName;

    @SerializedName("label")
    private String mLabel;

    @SerializedName("value")
    private String mValue = "0";

    public String getName() {
        return mName;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }
}
