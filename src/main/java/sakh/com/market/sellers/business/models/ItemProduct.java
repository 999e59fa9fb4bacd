/*
 * Read-only model Gson fills from a section's items array; strings stay null when absent and adult
 * stays false.
 */
package sakh.com.market.sellers.business.models;

import com.google.gson.annotations.SerializedName;

import sakh.com.recyclers.items.Item;

/**
 * One ad or example shown in a main page section.
 */
public class ItemProduct extends Item {

    @SerializedName("id")
    private String mId;

    @SerializedName("title")
    private String mTitle;

    /**
     * The price is text, not a number, so it is shown without parsing.
     */
    @SerializedName("price")
    private String mPrice;

    /**
     * Holds only one image URL, unlike a full ad's list.
     */
    @SerializedName("image_url")
    private String mImageUrl;

    @SerializedName("adult")
    private boolean mIsAdult;

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public boolean isAdult() {
        return mIsAdult;
    }
}
