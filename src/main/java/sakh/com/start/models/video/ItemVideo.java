/*
 * Holds one video item as Gson fills it from the JSON keys id, image_url, duration, nickAndDate
 * and shows. Duration and shows stay strings exactly as sent, so no parsing or formatting happens
 * here and callers receive the raw text.
 */
package sakh.com.start.models.video;

import com.google.gson.annotations.SerializedName;

import sakh.com.start.models.StartListItem;

public class ItemVideo extends StartListItem {

    @SerializedName("id")
    private String mId;

    @SerializedName("image_url")
    private String mImageUrl;

    @SerializedName("duration")
    private String mDuration;

    @SerializedName("nickAndDate")
    private String mNickAndDate;

    @SerializedName("shows")
    private String mShows;

    public String getId() {
        return mId;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getDuration() {
        return mDuration;
    }

    public String getNickAndDate() {
        return mNickAndDate;
    }

    public String getShows() {
        return mShows;
    }
}
