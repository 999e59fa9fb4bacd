package sakh.com.currency.charts;

import com.google.gson.annotations.SerializedName;

/**
 * One point of a rate history: the date and the rate on it, both as sent.
 */
public class CurrencyHistory {
    @SerializedName("date")
    private String mDate;
    @SerializedName("value")
    private String mValue;

    public String getDate() {
        return mDate;
    }

    public String getValue() {
        return mValue;
    }
}
