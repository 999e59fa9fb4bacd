/*
 * Holds one stream's title and URL, filled by Gson from the JSON fields "title" and "url" and
 * exposed through read-only getters.
 */
package sakh.com.radio;

import com.google.gson.annotations.SerializedName;

public class RadioStream {
    @SerializedName("title")
    private String mStreamTitle;
    @SerializedName("url")
    private String mStreamUrl;

    public String getStreamTitle() {
        return mStreamTitle;
    }

    public String getStreamUrl() {
        return mStreamUrl;
    }
}
