/*
 * Gson model of a seller profile: name, logo URL, sale count, registration date, phone region,
 * contacts and legal information, read only through getters.
 */
package sakh.com.auto;

import com.google.gson.annotations.SerializedName;

public class AutoSellerData {
    @SerializedName("name")
    private String mName;
    @SerializedName("logoUrl")
    private String mLogoUrl;
    @SerializedName("saleCount")
    private int mSaleCount;
    @SerializedName("regDate")
    private String mRegDate;
    @SerializedName("phoneRegion")
    private String mPhoneRegion;
    @SerializedName("contacts")
    private String mContacts;
    /**
     * The legalInfo key is stored in mInfo and returned by getInfo.
     */
    @SerializedName("legalInfo")
    private String mInfo;

    public String getName() {
        return mName;
    }

    public String getLogoUrl() {
        return mLogoUrl;
    }

    public String getInfo() {
        return mInfo;
    }

    public int getSaleCount() {
        return mSaleCount;
    }

    public String getRegDate() {
        return mRegDate;
    }

    public String getPhoneRegion() {
        return mPhoneRegion;
    }

    public String getContacts() {
        return mContacts;
    }
}
