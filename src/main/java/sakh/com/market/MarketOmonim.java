/*
 * Data holder that Gson fills from the JSON keys title, description, logo, type and id; it has no
 * setters, so its values come only from deserialization.
 */
package sakh.com.market;

import com.google.gson.annotations.SerializedName;

public class MarketOmonim {

    @SerializedName("title")
    private String mTitle;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("logo")
    private String mLogo;
    @SerializedName("type")
    private String mType;
    @SerializedName("id")
    private String mId;

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getLogo() {
        return mLogo;
    }

    public String getType() {
        return mType;
    }

    /**
     * Returns the value mapped from the JSON id key.
     */
    public String getUrn() {
        return mId;
    }
}
