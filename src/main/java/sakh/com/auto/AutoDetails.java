/*
 * Gson fills every field from the "content" object of the ad-details reply, and the getters return
 * the values unchanged, lists included, so a caller that edits a returned list edits this model.
 * Only three members add logic: getContacts substitutes an empty Contacts, isCommentsAvailable
 * derives a flag from mCommentsType, and setIsFavorite is the single setter, which edits only this
 * in-memory copy.
 */
package sakh.com.auto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.auto.questions.AutoQuestionsType;
import sakh.com.contacts.Contacts;
import sakh.com.main.ShareData;

/**
 * Gson model of one car ad's details. A missing key leaves null, false or 0.
 */
public class AutoDetails {
    @SerializedName("id")
    private String mId;
    @SerializedName("title")
    private String mTitle;
    /**
     * Prices are kept as unparsed strings, so no arithmetic is done on them here.
     */
    @SerializedName("price")
    private String mPrice;
    @SerializedName("priceOld")
    private String mPriceOld;
    @SerializedName("priceDiscount")
    private String mPriceDiscount;
    /**
     * The label/value rows that AutoDiscountsDialog lists; null when the ad sends no "discounts".
     */
    @SerializedName("discounts")
    private ArrayList<AutoDetailsParams> mDiscounts;
    @SerializedName("isCompetitive")
    private boolean mIsCompetitive;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("additionalContacts")
    private String mAdditionalContacts;
    @SerializedName("infoMessage")
    private String mInfoMessage;
    @SerializedName("recommendation")
    private String mRecommendation;
    /**
     * Image addresses come from the "images_url" list, unlike the single "image_url" of a list
     * row.
     */
    @SerializedName("images_url")
    private ArrayList<String> mImages;
    @SerializedName("video_review")
    private AutoVideoReview mVideoReview;
    /**
     * Two separate label/value lists, one from "detailParams" and one from "infoParams"; either
     * may be null.
     */
    @SerializedName("detailParams")
    private ArrayList<AutoDetailsParams> mDetailsParams;
    @SerializedName("infoParams")
    private ArrayList<AutoDetailsParams> mInfoParams;
    @SerializedName("isDamaged")
    private boolean mIsDamaged;
    @SerializedName("isExchange")
    private boolean mIsExchange;
    @SerializedName("isDocumentsExist")
    private boolean mIsDocumentsExist;
    @SerializedName("isToOrder")
    private boolean mIsToOrder;
    @SerializedName("availabilityText")
    private String mAvailabilityText;
    @SerializedName("isPhoneConfirm")
    private boolean mIsPhoneConfirm;
    @SerializedName("isMine")
    private boolean mIsMine;
    @SerializedName("isEditable")
    private boolean mIsEditable;
    @SerializedName("isFavorite")
    private boolean mIsFavorite;
    @SerializedName("isPaymentAvailable")
    private boolean mIsPaymentAvailable;
    /**
     * One of the AutoQuestionsType values.
     */
    @SerializedName("commentsType")
    private int mCommentsType;
    /**
     * Stays 0 when "commentsCount" is absent, whatever mCommentsType holds.
     */
    @SerializedName("commentsCount")
    private int mCommentsCount;
    /**
     * Null when "actions" is absent; unlike getContacts, getActions does not replace it with an
     * empty list.
     */
    @SerializedName("actions")
    private ArrayList<Action> mActions;
    @SerializedName("seller")
    private AutoSeller mSeller;
    /**
     * Read only in getContacts, which covers the null left by a missing "communication".
     */
    @SerializedName("communication")
    private Contacts mContacts;
    /**
     * Null without "sharing"; getShareData passes that null on.
     */
    @SerializedName("sharing")
    private ShareData mShareData;

    public String getId() { return mId; }
    public String getTitle() { return mTitle; }
    public String getPrice() { return mPrice; }
    public String getPriceOld() { return mPriceOld; }
    public String getPriceDiscount() { return mPriceDiscount; }
    public ArrayList<AutoDetailsParams> getDiscounts() { return mDiscounts; }
    public boolean isCompetitive() { return mIsCompetitive; }
    public String getDescription() { return mDescription; }
    public String getAdditionalContacts() { return mAdditionalContacts; }
    public String getInfoMessage() { return mInfoMessage; }
    public String getRecommendation() { return mRecommendation; }
    public ArrayList<String> getImages() { return mImages; }
    public AutoVideoReview getVideoReview() { return mVideoReview; }
    public ArrayList<AutoDetailsParams> getDetailsParams() { return mDetailsParams; }
    public ArrayList<AutoDetailsParams> getInfoParams() { return mInfoParams; }
    public boolean isDamaged() { return mIsDamaged; }
    public boolean isExchange() { return mIsExchange; }
    public boolean isDocumentsExist() { return mIsDocumentsExist; }
    public boolean isToOrder() { return mIsToOrder; }
    public String getAvailabilityText() { return mAvailabilityText; }
    public boolean isPhoneConfirm() { return mIsPhoneConfirm; }
    public boolean isMine() { return mIsMine; }
    public boolean isEditable() { return mIsEditable; }
    public boolean isFavorite() { return mIsFavorite; }
    /**
     * Changes only this in-memory flag; nothing is sent to the server from here.
     */
    public void setIsFavorite(boolean isFavorite) { mIsFavorite = isFavorite; }
    public boolean isPaymentAvailable() { return mIsPaymentAvailable; }
    public int getCommentsType() { return mCommentsType; }
    public int getCommentsCount() { return mCommentsCount; }
    /**
     * True for every mCommentsType other than COMMENTS_DISABLED; a missing "commentsType" leaves
     * 0, which counts as available unless COMMENTS_DISABLED is itself 0.
     */
    public boolean isCommentsAvailable() { return mCommentsType != AutoQuestionsType.COMMENTS_DISABLED; }
    public ArrayList<Action> getActions() { return mActions; }
    public AutoSeller getSeller() { return mSeller; }
    public ShareData getShareData() { return mShareData; }

    /**
     * Never null: a missing "communication" gives an empty Contacts.
     */
    public Contacts getContacts() { return mContacts != null ? mContacts : new Contacts(); }
}
