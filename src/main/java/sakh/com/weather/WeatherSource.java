package sakh.com.weather;

import com.google.gson.annotations.SerializedName;

/**
 * A forecast provider: its id for requests, its name and its site.
 */
public class WeatherSource {
    @SerializedName("id")
    private String mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("url")
    private String mUrl;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }
}
