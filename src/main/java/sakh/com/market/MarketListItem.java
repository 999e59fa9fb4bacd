/*
 * Holds one ad as Gson reads it from a list page. All state comes from deserialization except the
 * favourite flag, which setInFavorites changes locally. An explicit JSON null still overwrites a
 * default "" field.
 */
package sakh.com.market;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.recyclers.items.ItemWithAdvert;

/**
 * One ad in a market list. String fields the adapter reads without a null check start as "".
 */
public class MarketListItem extends ItemWithAdvert {

    @SerializedName("id")
    private String mId;

    @SerializedName("title")
    private String mTitle = "";

    /**
     * Description and discount have no default, so they stay null when the reply omits them.
     */
    @SerializedName("description")
    private String mDescription;

    // Only the exact string "0" hides the price in the lists.
    @SerializedName("price")
    private String mPrice = "";

    @SerializedName("discount")
    private String mDiscount;

    @SerializedName("city")
    private String mCity = "";

    /**
     * createTime is kept as the server's text; no date parsing happens here.
     */
    @SerializedName("createTime")
    private String mCreateTime = "";

    /**
     * image_url is a single picture; images_url below is a separate list with no default, so it is
     * null when absent.
     */
    @SerializedName("image_url")
    private String mImageUrl;

    @SerializedName("images_url")
    private ArrayList<String> mImagesUrl;

    @SerializedName("isEnabled")
    private boolean mIsEnabled;

    @SerializedName("isEditable")
    private boolean mIsEditable;

    @SerializedName("isSelected")
    private boolean mIsSelected;

    /**
     * The JSON key is inBookmark, while the getter and setter speak of favourites.
     */
    @SerializedName("inBookmark")
    private boolean mInFavorites;

    @SerializedName("isSticked")
    private boolean mIsSticked;

    /**
     * stickText has no default, so it is null whenever the reply leaves it out.
     */
    @SerializedName("stickText")
    private String mStickText;

    @SerializedName("adult")
    private boolean mIsAdult;

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getDiscount() {
        return mDiscount;
    }

    public String getCity() {
        return mCity;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * Returns the stored list itself, so changes made by a caller show up in this item.
     */
    public ArrayList<String> getImagesUrl() {
        return mImagesUrl;
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    public boolean isEditable() {
        return mIsEditable;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public boolean isFavorite() {
        return mInFavorites;
    }

    // Changes only this object; the server is told through MarketFavoritesController.
    public void setInFavorites(boolean inFavorites) {
        mInFavorites = inFavorites;
    }

    public boolean isSticked() {
        return mIsSticked;
    }

    public String getStickText() {
        return mStickText;
    }

    public boolean isAdult() {
        return mIsAdult;
    }
}
