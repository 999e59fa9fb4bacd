/*
 * Holds one start-list entry as Gson fills it from the JSON keys url, url_displayed, viewed_url,
 * clicked_url, text, address, phone, legal_info, disclaimer and age_limit. Each value is a string
 * that its getter passes through unchanged, and it is null when its key is missing.
 */
package sakh.com.start.models.other;

import com.google.gson.annotations.SerializedName;

import sakh.com.start.models.StartListItem;

public class ItemContextAdv extends StartListItem {

    @SerializedName("url")
    private String mUrl;

    @SerializedName("url_displayed")
    private String mUrlDisplayed;

    /**
     * viewed_url and clicked_url are kept apart from url. Nothing in this class requests any of
     * them, so callers choose which one to use and when.
     */
    @SerializedName("viewed_url")
    private String mViewedUrl;

    @SerializedName("clicked_url")
    private String mClickedUrl;

    @SerializedName("text")
    private String mText;

    @SerializedName("address")
    private String mAddress;

    @SerializedName("phone")
    private String mPhone;

    @SerializedName("legal_info")
    private String mLegalInfo;

    @SerializedName("disclaimer")
    private String mDisclaimer;

    @SerializedName("age_limit")
    private String mAgeLimit;

    public String getUrl() {
        return mUrl;
    }

    public String getUrlDisplayed() {
        return mUrlDisplayed;
    }

    public String getViewedUrl() {
        return mViewedUrl;
    }

    public String getClickedUrl() {
        return mClickedUrl;
    }

    public String getText() {
        return mText;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getLegalInfo() {
        return mLegalInfo;
    }

    public String getDisclaimer() {
        return mDisclaimer;
    }

    public String getAgeLimit() {
        return mAgeLimit;
    }
}
