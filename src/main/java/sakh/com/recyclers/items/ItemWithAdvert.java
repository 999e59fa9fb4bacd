/*
 * Abstract list row that adds advert data to Item. Gson fills each advert field from a JSON key
 * beginning with "adv_". Callers get these fields through read-only getters. Two boolean flags
 * have no SerializedName; they start false and are the only state a caller can change after
 * construction.
 */
package sakh.com.recyclers.items;

import com.google.gson.annotations.SerializedName;

public abstract class ItemWithAdvert extends Item {

    /**
     * Values expected in mAdvType. An int field left unset by the JSON stays 0, which equals
     * TYPE_BANNER_SIMPLE.
     */
    public static final int TYPE_BANNER_SIMPLE = 0;
    public static final int TYPE_BANNER_WITH_INSTALL_BUTTON = 1;

    @SerializedName("adv_title")
    private String mAdvTitle;
    @SerializedName("adv_descr")
    private String mAdvDescription;
    @SerializedName("adv_image")
    private String mAdvImage;
    @SerializedName("adv_url")
    private String mAdvUrl;
    @SerializedName("adv_label")
    private String mAdvLabel;
    @SerializedName("adv_label_url")
    private String mAdvLabelUrl;
    @SerializedName("adv_type")
    private int mAdvType;
    @SerializedName("adv_legal_info")
    private String mAdvLegalInfo;
    @SerializedName("adv_disclaimer")
    private String mAdvDisclaimer;
    @SerializedName("adv_age_limit")
    private String mAdvAgeLimit;
    @SerializedName("adv_brief_url")
    private String mAdvBriefUrl;
    @SerializedName("adv_creative_token")
    private String mAdvCreativeToken;

    @SerializedName("adv_key")
    private String mAdvKey;

    /**
     * Gson serializes this under its field name, since it has no SerializedName. It changes only
     * through setViewed.
     */
    private boolean mViewed = false;

    /**
     * Read by isViewedProgress and written by setViewedIsProgress; the two methods have different
     * names but use this same field.
     */
    private boolean mViewedProgress = false;

    public String getAdvertTitle() {
        return mAdvTitle;
    }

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

    public void setViewed(boolean viewed) {
        this.mViewed = viewed;
    }

    public boolean isViewedProgress() {
        return mViewedProgress;
    }

    public void setViewedIsProgress(boolean viewedIsProgress) {
        this.mViewedProgress = viewedIsProgress;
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
