/*
 * Each object is one row of AutoListItems.getList(), which AutoListController appends to its
 * accumulated result page by page. Its fields mirror the reply's keys one to one and are read
 * through plain getters.
 */
package sakh.com.auto;

import com.google.gson.annotations.SerializedName;

import sakh.com.recyclers.items.ItemWithAdvert;

/**
 * Gson model of one car ad in a list. A missing key leaves null or false.
 */
public class AutoListItem extends ItemWithAdvert {

    @SerializedName("id")
    private String mId;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("price")
    private String mPrice;

    @SerializedName("city")
    private String mCity;

    @SerializedName("date")
    private String mDate;

    @SerializedName("announce")
    private String mAnnounce;

    /**
     * A single image address, unlike the "images_url" list in the ad details.
     */
    @SerializedName("image_url")
    private String mImageUrl;

    @SerializedName("isFavorite")
    private boolean mIsFavorite;

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getCity() {
        return mCity;
    }

    public String getDate() {
        return mDate;
    }

    public String getAnnounce() {
        return mAnnounce;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public boolean isFavorite() {
        return mIsFavorite;
    }

    /**
     * The only setter; it flips the flag on this row in memory, without sending any request.
     */
    public void setFavorite(boolean favorite) {
        mIsFavorite = favorite;
    }
}
