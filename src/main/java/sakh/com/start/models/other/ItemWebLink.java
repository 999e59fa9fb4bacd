package sakh.com.start.models.other;

import com.google.gson.annotations.SerializedName;

import sakh.com.start.models.StartListItem;

/**
 * A web page found by the search: its address, the site's host and a short HTML text.
 */
public class ItemWebLink extends StartListItem {

    @SerializedName("url")
    private String mUrl;

    @SerializedName("host")
    private String mHost;

    @SerializedName("text")
    private String mText;

    public String getUrl() {
        return mUrl;
    }

    public String getHost() {
        return mHost;
    }

    public String getText() {
        return mText;
    }
}
