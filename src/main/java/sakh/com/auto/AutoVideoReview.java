/*
 * Gson model of a video review: the video URL and its thumbnail URL, read through getters.
 */
package sakh.com.auto;

import com.google.gson.annotations.SerializedName;

public class AutoVideoReview {
    @SerializedName("video_url")
    private String mVideoUrl;
    @SerializedName("thumb_url")
    private String mThumbUrl;

    public String getVideoUrl() {
        return mVideoUrl;
    }

    public String getThumbUrl() {
        return mThumbUrl;
    }
}
