/*
 * Maps a favorites reply whose "content" object carries a single integer id.
 */
package sakh.com.estate.ads_list;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class EstateFavoritesResponse extends BaseResponse {
    @SerializedName("content") private Id content;

    @Override
    public Id getContent() {
        return content;
    }

    public static class Id {
        @SerializedName("id") public int id;
    }
}
