/*
 * Gson model of one market category with its id, name, total and new ad counts, leaf flag,
 * optional external URL and highlight flag. Keys missing from the JSON leave the Java defaults, so
 * counts are 0 and both flags false.
 */
package sakh.com.market;

import com.google.gson.annotations.SerializedName;

public class MarketCategory {

    @SerializedName("id")
    private String mId;

    @SerializedName("name")
    private String mName = null;

    @SerializedName("adsCount")
    private int mAdsCount;

    @SerializedName("adsNewCount")
    private int mAdsNewCount;

    @SerializedName("isLeaf")
    private boolean mIsLeaf = false;

    @SerializedName("url")
    private String mUrl;

    @SerializedName("ishHighlighted")
    private boolean mIsHighlighted;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getAdsCount() {
        return mAdsCount;
    }

    public int getAdsNewCount() {
        return mAdsNewCount;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * The primitive is boxed on return, so this is never null.
     */
    public Boolean getIsHighlighted() {
        return mIsHighlighted;
    }

    public boolean isLeaf() {
        return mIsLeaf;
    }
}
