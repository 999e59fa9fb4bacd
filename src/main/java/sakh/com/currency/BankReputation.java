/*
 * Parsed vote state of a bank offer: two links that register an up or a down vote, and the current
 * counts. The setters overwrite the counts with the totals a vote request returns.
 */
package sakh.com.currency;

import com.google.gson.annotations.SerializedName;

/**
 * Модель реакции на предложение банка
 *
 */
public class BankReputation {

    @SerializedName("up")
    private String mUpUrl;

    @SerializedName("down")
    private String mDownUrl;

    @SerializedName("downCount")
    private int mDownCount;

    @SerializedName("upCount")
    private int mUpCount;

    public String getUpUrl() {
        return mUpUrl;
    }

    public String getDownUrl() {
        return mDownUrl;
    }

    public int getDownCount() {
        return mDownCount;
    }

    public void setDownCount(int count) {
        this.mDownCount = count;
    }

    public int getUpCount() {
        return mUpCount;
    }

    public void setUpCount(int count) {
        this.mUpCount = count;
    }
}
