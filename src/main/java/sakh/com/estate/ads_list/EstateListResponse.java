/*
 * Response whose content key is parsed as EstateListItems and returned by the narrowed getContent
 * override.
 */
package sakh.com.estate.ads_list;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class EstateListResponse extends BaseResponse {
    @SerializedName("content")
    private EstateListItems mEstateListItems;

    @Override
    public EstateListItems getContent() {
        return mEstateListItems;
    }
}
