package sakh.com.business;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The company card: description, images, the branches per city, the vCard link and the legal
 * footer texts (HTML).
 */
public class CompanyDetails {

    @SerializedName("description")
    private String mDescription = "";

    @SerializedName("addresses")
    private ArrayList<String> mAddresses;

    @SerializedName("images")
    private ArrayList<String> mCompanyImages;

    @SerializedName("cities")
    private ArrayList<CompanyCity> mCompanyCities;

    @SerializedName("vcard_url")
    private String mVCardUrl;

    @SerializedName("disclaimer")
    private String mDisclaimer;

    @SerializedName("legal_info")
    private String mLegalInfo;

    public String getDescription() {
        return mDescription;
    }

    public ArrayList<String> getAddresses() {
        return mAddresses;
    }

    public ArrayList<String> getCompanyImages() {
        return mCompanyImages;
    }

    /**
     * The image addresses as the gallery takes them ("images_url" extra).
     */
    public ArrayList<String> getCompanyImageUrls() {
        return mCompanyImages;
    }

    public ArrayList<CompanyCity> getCompanyCities() {
        return mCompanyCities;
    }

    public String getVCardUrl() {
        return mVCardUrl;
    }

    public String getDisclaimer() {
        return mDisclaimer;
    }

    public String getLegalInfo() {
        return mLegalInfo;
    }
}
