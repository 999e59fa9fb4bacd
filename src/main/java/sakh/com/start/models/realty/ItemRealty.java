/*
 * Holds one realty item as Gson fills it from the JSON keys id, image_url, price, city,
 * description and datetime. Every value is a string that stays null when its key is missing, and
 * each is read through a plain getter.
 */
package sakh.com.start.models.realty;

import com.google.gson.annotations.SerializedName;

import sakh.com.start.models.StartListItem;

public class ItemRealty extends StartListItem
{
    @SerializedName("id")
    private String mId;

    @SerializedName("image_url")
    private String mImageUrl;

    @SerializedName("price")
    private String mPrice;

    @SerializedName("city")
    private String mCity;

    /**
     * This description is the one field that goes beyond the set ItemMarket and ItemAuto share.
     */
    @SerializedName("description")
    private String mDescription;

    @SerializedName("datetime")
    private String mDateTime;

    public String getId() {
        return mId;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getCity() {
        return mCity;
    }

    public String getDateTime() {
        return mDateTime;
    }
}
