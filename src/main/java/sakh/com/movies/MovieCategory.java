/*
 * Holds one movie category as Gson fills it from JSON; key and value are read in but have no
 * getters, so only title, url and count are exposed.
 */
package sakh.com.movies;

import com.google.gson.annotations.SerializedName;

/**
 * Class used for loading movie categories
 */
public class MovieCategory {
    @SerializedName("title")
    private String mTitle = null;
    @SerializedName("url")
    private String mUrl = null;
    /**
     * Stays 0 when the JSON lacks a count field.
     */
    @SerializedName("count")
    private int mCount = 0;

    @SerializedName("key")
    private int mKey;
    @SerializedName("value")
    private String mValue;

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getCount() {
        return mCount;
    }
}
