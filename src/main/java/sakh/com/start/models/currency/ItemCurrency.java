/*
 * Holds one currency row as Gson fills it from the JSON keys currency, cbr, dynamics, sell and
 * buy. Every value except one stays a string as sent. The exception is dynamics, an int that Gson
 * leaves at 0 when the key is missing.
 */
package sakh.com.start.models.currency;

import com.google.gson.annotations.SerializedName;

import sakh.com.start.models.StartListItem;

public class ItemCurrency extends StartListItem {

    @SerializedName("currency")
    private String mCurrency;

    @SerializedName("cbr")
    private String mCbr;

    @SerializedName("dynamics")
    private int mDynamics;

    @SerializedName("sell")
    private String mSell;

    @SerializedName("buy")
    private String mBuy;

    public String getCurrency() {
        return mCurrency;
    }

    public String getCbr() {
        return mCbr;
    }

    public int getDynamics() {
        return mDynamics;
    }

    public String getSell() {
        return mSell;
    }

    public String getBuy() {
        return mBuy;
    }
}
