/*
 * Holds one advert as Gson reads it from the server: display texts, image and link URLs, legal
 * fields and the key the impression counter uses. It also carries two client-side flags that drive
 * impression tracking.
 */
package sakh.com.adverse.models;

import com.google.gson.annotations.SerializedName;

public class AdverseData {
    /**
     * Each SerializedName maps a snake_case server key to its field; keys missing from the JSON
     * leave the field null, or 0 for adv_type.
     */
    @SerializedName("adv_image")
    private String mAdvImage;
    @SerializedName("adv_label")
    private String mAdvLabel;
    @SerializedName("adv_label_url")
    private String mAdvLabelUrl;
    @SerializedName("adv_type")
    private int mAdvType;
    @SerializedName("adv_title")
    private String mAdvTitle;
    @SerializedName("adv_descr")
    private String mAdvDescription;
    @SerializedName("adv_url")
    private String mAdvUrl;
    @SerializedName("adv_key")
    private String mAdvKey;
    @SerializedName("adv_age_limit")
    private String mAdvAgeLimit;
    @SerializedName("adv_legal_info")
    private String mAdvLegalInfo;
    @SerializedName("adv_disclaimer")
    private String mAdvDisclaimer;
    @SerializedName("adv_brief_url")
    private String mAdvBriefUrl;
    @SerializedName("adv_creative_token")
    private String mAdvCreativeToken;

    /**
     * These two fields have no server key and start false; AdverseTracking sets progress while its
     * request is in flight and sets viewed once a counter response arrives.
     */
    private boolean mViewed = false;
    private boolean mViewedProgress = false;

    public String getAdvertTitle() {
        return mAdvTitle;
    }

    /**
     * Returns adv_descr, which AdverseView renders as HTML rather than plain text.
     */
    public String getAdvertText() {
        return mAdvDescription;
    }

    public String getAdvertUrl() {
        return mAdvUrl;
    }

    public String getAdvertImage() {
        return mAdvImage;
    }

    public String getAdvertLabel() {
        return mAdvLabel;
    }

    public String getAdvertLabelUrl() {
        return mAdvLabelUrl;
    }

    public int getAdvertType() {
        return mAdvType;
    }

    public String getAdvKey() {
        return mAdvKey;
    }

    public boolean isViewed() {
        return mViewed;
    }

    public void setViewed(boolean isViewed) {
        mViewed = isViewed;
    }

    public boolean isViewedProgress() {
        return mViewedProgress;
    }

    /**
     * Sets the in-progress flag, not the viewed flag.
     */
    public void setViewedIsProgress(boolean isInProgress) {
        mViewedProgress = isInProgress;
    }

    public String getAdvAgeLimit() {
        return mAdvAgeLimit;
    }

    public String getAdvLegalInfo() {
        return mAdvLegalInfo;
    }

    public String getAdvDisclaimer() {
        return mAdvDisclaimer;
    }

    public String getAdvBriefUrl() {
        return mAdvBriefUrl;
    }

    public String getAdvCreativeToken() {
        return mAdvCreativeToken;
    }
}
