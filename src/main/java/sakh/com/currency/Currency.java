/*
 * One currency as Gson parses it: id, name, a description shown above the bank list, and the banks
 * that quote it.
 */
package sakh.com.currency;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Модель валюты
 *
 */
public class Currency {

    @SerializedName("id")
    private String mId = "";

    @SerializedName("name")
    private String mName = "";

    @SerializedName("description")
    private String mDescription = null;

    @SerializedName("currency")
    private String currency;

    /**
     * Stays null when the JSON has no banks. The controller skips such a currency and the adapter
     * builds only its ad row.
     */
    @SerializedName("banks")
    private ArrayList<Bank> mBanks = null;

    public ArrayList<Bank> getBanks() {
        return mBanks;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getCurrency() {
        return currency;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
