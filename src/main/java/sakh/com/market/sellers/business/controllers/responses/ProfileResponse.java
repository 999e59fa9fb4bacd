/*
 * Gson reply model for a profile header: the JSON "response" field becomes a Profile that
 * getContent returns.
 */
package sakh.com.market.sellers.business.controllers.responses;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;
import sakh.com.market.sellers.business.models.Profile;

public class ProfileResponse extends BaseResponse {
    @SerializedName("response")
    private Profile mProfile;

    @Override
    public Profile getContent() {
        return mProfile;
    }
}
