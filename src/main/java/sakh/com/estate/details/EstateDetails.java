/*
 * Gson model for the details of one estate listing. Each field is filled from the JSON key named
 * in its SerializedName annotation, and the getters return the parsed values as they are.
 */
package sakh.com.estate.details;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.contacts.Contacts;
import sakh.com.main.ShareData;

public class EstateDetails {
    @SerializedName("id")
    private String mId;
    @SerializedName("date")
    private String mDate = "";
    @SerializedName("isEnabled")
    private boolean mIsEnabled;
    @SerializedName("isEditable")
    private boolean mIsEditable;
    @SerializedName("isPaymentAvailable")
    private boolean mIsPaymentAvailable;
    @SerializedName("isPaid")
    private boolean mIsPaid;
    @SerializedName("isFavorite")
    private boolean mIsFavorite;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("title2")
    private String mTitle2;
    @SerializedName("title3")
    private String mTitle3;
    @SerializedName("address")
    private String mAddress;
    @SerializedName("mapsUrl")
    private String mAddressOnMap;
    /**
     * The price is kept as the string the server sends, with no numeric parsing here.
     */
    @SerializedName("price")
    private String mPrice;
    @SerializedName("warningText")
    private String mWarningText;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("images_url")
    private ArrayList<String> mImagesUrl;
    @SerializedName("images_title")
    private ArrayList<String> mImagesTitle;
    @SerializedName("infoParams")
    private ArrayList<EstateLabelValueParams> infoParams;
    @SerializedName("detailParams")
    private ArrayList<EstateLabelValueParams> detailParams;
    @SerializedName("communication")
    private Contacts mContacts;
    @SerializedName("sharing")
    private ShareData mShareData;

    public String getId() { return mId; }
    public String getDate() { return mDate; }
    public boolean isEnabled() { return mIsEnabled; }
    public boolean isEditable() { return mIsEditable; }
    public boolean isPaymentAvailable() { return mIsPaymentAvailable; }
    public boolean isPaid() { return mIsPaid; }
    public boolean isFavorite() { return mIsFavorite; }
    /**
     * Updates only this object's flag; nothing in this class sends the change anywhere.
     */
    public void setIsFavorite(boolean isFavorite) { mIsFavorite = isFavorite; }
    public String getWarningText() { return mWarningText; }
    public String getTitle() { return mTitle; }
    public String getTitle2() { return mTitle2; }
    public String getTitle3() { return mTitle3; }
    public String getAddress() { return mAddress; }
    public String getAddressOnMap() { return mAddressOnMap; }
    public String getPrice() { return mPrice; }
    public String getDescription() { return mDescription; }
    public ArrayList<EstateLabelValueParams> getDetailParams() { return detailParams; }
    public ArrayList<String> getImagesUrls() { return mImagesUrl; }
    public ArrayList<String> getImagesTitle() { return mImagesTitle; }
    public ArrayList<EstateLabelValueParams> getInfoParams() { return infoParams; }
    public ShareData getShareData() { return mShareData; }

    /**
     * Never returns null. When the communication key is absent, a new empty Contacts is built on
     * each call and not stored, so two calls return different instances.
     */
    public Contacts getContacts() { return mContacts != null ? mContacts : new Contacts(); }

}
