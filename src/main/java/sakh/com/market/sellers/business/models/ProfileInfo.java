/*
 * Read-only model Gson fills from the about reply; its strings stay null when absent.
 */
package sakh.com.market.sellers.business.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The "about" page of a business seller.
 */
public class ProfileInfo {

    @SerializedName("description")
    private String mDescription;

    @SerializedName("city")
    private String mCity;

    @SerializedName("legalInfo")
    private String mLegalInfo;

    /**
     * Starts empty, so a reply without contacts gives an empty list rather than null, unless it
     * sends an explicit null.
     */
    @SerializedName("contacts")
    private ArrayList<ProfileContact> mContacts = new ArrayList<>();

    public String getDescription() {
        return mDescription;
    }

    public String getCity() {
        return mCity;
    }

    public String getLegalInfo() {
        return mLegalInfo;
    }

    public ArrayList<ProfileContact> getContacts() {
        return mContacts;
    }
}
