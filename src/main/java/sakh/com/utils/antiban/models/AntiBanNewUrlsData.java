/*
 * Gson model holding three base URLs, main, maps and auth, read from the response's content
 * object.
 */
package sakh.com.utils.antiban.models;

import com.google.gson.annotations.SerializedName;

public class AntiBanNewUrlsData {

    @SerializedName("base_url") public String mainUrl;
    @SerializedName("base_map_url") public String mapsUrl;
    @SerializedName("base_auth_url") public String authUrl;

}
