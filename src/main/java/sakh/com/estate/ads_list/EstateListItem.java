/*
 * Holds one estate ad as Gson fills it from JSON, with each field bound to its JSON key by
 * @SerializedName. Every value is read-only except the favorite flag, which callers can change
 * through setIsFavorite. It extends ItemWithAdvert, so it can sit in lists typed on that base
 * class.
 */
package sakh.com.estate.ads_list;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.recyclers.items.ItemWithAdvert;

public class EstateListItem extends ItemWithAdvert {
    /**
     * Gson matches this enum by constant name, so the JSON string must be exactly full or
     * shortcut; any other string leaves itemViewType null.
     */
    public enum ItemViewType {
        full, shortcut
    }

    @SerializedName("id")
    private String mId;

    @SerializedName("isFavorite")
    private boolean mIsFavorite;

    @SerializedName("image_url")
    private String mImageUrl;

    /**
     * Separate from image_url: a list of image addresses, left null when the key is absent from
     * the JSON.
     */
    @SerializedName("images_url")
    private ArrayList<String> mImagesUrl;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("announce")
    private String mAnnounce;

    @SerializedName("createTime")
    private String mCreateTime;

    /**
     * The price is kept as the String the JSON holds, so any number formatting is up to the
     * caller.
     */
    @SerializedName("price")
    private String mPrice;

    @SerializedName("isEnabled")
    private boolean mIsEnabled;

    @SerializedName("isEditable")
    private boolean mIsEditable;

    @SerializedName("date")
    private String date;

    @SerializedName("address")
    private String mAddress;

    @SerializedName("city")
    private String mCity;

    @SerializedName("itemViewType")
    private ItemViewType itemViewType;

    @SerializedName("label")
    private String mLabel;

    @SerializedName("isPaid")
    private boolean mIsPaid;

    @SerializedName("isSelected")
    private boolean mIsSelected;

    public String getId() {
        return mId;
    }

    public boolean isFavorite() {
        return mIsFavorite;
    }

    /**
     * This is the only setter here, so every other field keeps the value Gson gave it.
     */
    public void setIsFavorite(boolean value) {
        mIsFavorite = value;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public ArrayList<String> getImagesUrl() {
        return mImagesUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getAnnounce() {
        return mAnnounce;
    }

    public String getPrice() {
        return mPrice;
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    public boolean isEditable() {
        return mIsEditable;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getCity() {
        return mCity;
    }

    public String getLabel() {
        return mLabel;
    }

    public boolean isPaid() {
        return mIsPaid;
    }

    public String getDate() {
        return date;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public ItemViewType getItemViewType() {
        return itemViewType;
    }
}
