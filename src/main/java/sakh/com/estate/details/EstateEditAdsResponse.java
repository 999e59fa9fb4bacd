/*
 * Reads the id returned under the content key; getContent gives null if content is absent and 0 if
 * content has no id.
 */
package sakh.com.estate.details;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class EstateEditAdsResponse extends BaseResponse {
    @SerializedName("content")
    private EstateEditAdsContent mAdsId;

    private static class EstateEditAdsContent {
        @SerializedName("id")
        public int id;
    }

    public Integer getContent() { return mAdsId == null ? null : mAdsId.id; }
}
