/*
 * Gson model of a single market ad as returned by the details request. It carries text fields,
 * prices and discount, image and thumbnail URL lists, parameter and info lists, flags for owner
 * actions, favorites, comments and adult content, and seller, sharing and contact data. Fields
 * with initializers keep those values when the JSON lacks the key, while lists and objects stay
 * null. setIsFavorite is the only setter, so the favorite flag is the only field changed locally.
 */
package sakh.com.market;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.contacts.Contacts;
import sakh.com.main.ShareData;
import sakh.com.market.sellers.MarketSellerPublic;

@SuppressWarnings({"WeakerAccess", "UnusedDeclaration", "NullableProblems"})
public class MarketDetails {

    @SerializedName("categoryId")
    private String mCategoryId = "";

    @SerializedName("anonymously")
    private String mAnonymously = "";

    @SerializedName("title")
    private String mTitle = "";

    // The ad id is read from the "adsNum" key and is exposed through getId.
    @SerializedName("adsNum")
    private String mAdsId;

    // Status is an integer code from MarketDetailsStatus and stays ACTIVE unless the JSON gives
    // another value.
    @SerializedName("status")
    private int mStatus = MarketDetailsStatus.ACTIVE;

    @SerializedName("description")
    private String mDescription = "";

    // The "params" and "info" arrays are parsed into the same MarketDetailsParams type but kept as
    // separate lists.
    @SerializedName("params")
    private ArrayList<MarketDetailsParams> mMarketDetailsParams;

    @SerializedName("info")
    private ArrayList<MarketDetailsParams> mMarketInfoParams;

    @SerializedName("images_url")
    private ArrayList<String> mImagesUrl;

    @SerializedName("thumbs_url")
    private ArrayList<String> mThumbsUrl;

    // Prices are kept as strings exactly as sent. The old price and the discount have no default,
    // so they are null when absent.
    @SerializedName("price")
    private String mPrice = "";

    @SerializedName("priceOld")
    private String mOldPrice;

    @SerializedName("discount")
    private String mDiscount;

    @SerializedName("city")
    private String mCity = "";

    @SerializedName("viewed")
    private String mViewsCount = "";

    @SerializedName("isEnabled")
    private boolean mIsEnabled;

    @SerializedName("isEditable")
    private boolean mIsEditable;

    @SerializedName("inBookmark")
    private boolean mInFavorites;

    @SerializedName("isSeller")
    private boolean mIsSeller;

    // The status message text is stored as sent and is null when absent.
    @SerializedName("statusMessageText")
    private String mInfoMessage;

    @SerializedName("sharing")
    private ShareData mShareData;

    @SerializedName("commentsAllow")
    private boolean mAllowComments;

    @SerializedName("seller")
    private MarketSellerPublic mMarketSellerPublic;

    @SerializedName("questionsCount")
    private int mQuestionCount;

    @SerializedName("communication")
    private Contacts mContacts;

    @SerializedName("link")
    private String mLink;

    @SerializedName("adult")
    private boolean mIsAdult;

    public ArrayList<MarketDetailsParams> getMarketDetailsParams() {
        return mMarketDetailsParams;
    }

    public ArrayList<MarketDetailsParams> getMarketInfoParams() {
        return mMarketInfoParams;
    }

    public ArrayList<String> getImagesUrl() {
        return mImagesUrl;
    }

    public String getCity() {
        return mCity;
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    public boolean isEditable() {
        return mIsEditable;
    }

    public boolean isSeller() {
        return mIsSeller;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getId() {
        return mAdsId;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getOldPrice() {
        return mOldPrice;
    }

    public String getDiscount() {
        return mDiscount;
    }

    public boolean isFavorite() {
        return mInFavorites;
    }

    public void setIsFavorite(boolean favorite) {
        mInFavorites = favorite;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getInfoMessage() {
        return mInfoMessage;
    }

    public String getViewsCount() {
        return mViewsCount;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public boolean isAllowComments() {
        return mAllowComments;
    }

    public ShareData getShareData() {
        return mShareData;
    }

    public MarketSellerPublic getSeller() {
        return mMarketSellerPublic;
    }

    public int getQuestionCount() {
        return mQuestionCount;
    }

    public String getLink() {
        return mLink;
    }

    public int getStatus() {
        return mStatus;
    }

    public boolean isAdult() {
        return mIsAdult;
    }

    // Never returns null. When the "communication" block is missing, each call returns a new empty
    // Contacts, and changes made to that object are not stored here.
    public Contacts getContacts() {
        if (mContacts != null) {
            return mContacts;
        } else {
            return new Contacts();
        }
    }

}
