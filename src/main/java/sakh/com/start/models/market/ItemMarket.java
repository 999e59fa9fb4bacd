/*
 * Holds one market item as Gson fills it from the JSON keys id, image_url, price, city and
 * datetime, all kept as strings with plain getters. Its fields match ItemAuto's, but this is a
 * concrete class with no adapter annotation.
 */
package sakh.com.start.models.market;

import com.google.gson.annotations.SerializedName;

import sakh.com.start.models.StartListItem;

public class ItemMarket extends StartListItem
{
    @SerializedName("id")
    private String mId;

    @SerializedName("image_url")
    private String mImageUrl;

    @SerializedName("price")
    private String mPrice;

    @SerializedName("city")
    private String mCity;

    @SerializedName("datetime")
    private String mDateTime;

    public String getId() {
        return mId;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getCity() {
        return mCity;
    }

    public String getDateTime() {
        return mDateTime;
    }
}
