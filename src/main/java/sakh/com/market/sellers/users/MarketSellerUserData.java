/*
 * Holds the profile header fields of a seller, which Gson fills from JSON by the serialized names.
 * The subscribed flag is the only value with a setter, so it is the one field that can change
 * after parsing.
 */
package sakh.com.market.sellers.users;

import com.google.gson.annotations.SerializedName;

/**
 * The "data" block of a public or business seller. The count and date come as ready texts.
 */
public class MarketSellerUserData {

    @SerializedName("name")
    private String mName;

    @SerializedName("photo")
    private String mPhotoUrl;

    @SerializedName("cityName")
    private String mCityName;

    @SerializedName("createAtText")
    private String mCreateAtText;

    @SerializedName("subscribersCountText")
    private String mSubscribersCountText;

    /**
     * A primitive that stays false when "isSubscribed" is missing from the JSON.
     */
    @SerializedName("isSubscribed")
    private boolean mIsSubscribed;

    public String getName() {
        return mName;
    }

    public String getPhotoUrl() {
        return mPhotoUrl;
    }

    public String getCityName() {
        return mCityName;
    }

    public String getCreateAtText() {
        return mCreateAtText;
    }

    public String getSubscribersCountText() {
        return mSubscribersCountText;
    }

    public boolean isSubscribed() {
        return mIsSubscribed;
    }

    /**
     * Changes only this object in memory; no request is sent from here.
     */
    public void setSubscribed(boolean isSubscribed) {
        mIsSubscribed = isSubscribed;
    }
}
