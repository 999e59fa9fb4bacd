package sakh.com.main;

import com.google.gson.annotations.SerializedName;

/**
 * What the share action sends: a title and the page's address.
 */
public class ShareData {

    @SerializedName("title")
    private String mTitle;
    @SerializedName("url")
    private String mUrl;

    public String getShareTitle() {
        return mTitle;
    }

    public String getShareUrl() {
        return mUrl;
    }
}
