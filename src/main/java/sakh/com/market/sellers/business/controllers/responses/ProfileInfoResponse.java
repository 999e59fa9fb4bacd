/*
 * Gson reply model for a profile's about data: the JSON "response" field becomes a ProfileInfo,
 * returned unchanged by getContent.
 */
package sakh.com.market.sellers.business.controllers.responses;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;
import sakh.com.market.sellers.business.models.ProfileInfo;

public class ProfileInfoResponse extends BaseResponse {
    /**
     * Response data
     */
    @SerializedName("response")
    private ProfileInfo mProfileInfo;


    @Override
    public ProfileInfo getContent() {
        return mProfileInfo;
    }
}
