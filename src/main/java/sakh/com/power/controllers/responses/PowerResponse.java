/*
 * Parses one category's response: "content" becomes a Power holding the outage and help lists.
 */
package sakh.com.power.controllers.responses;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;
import sakh.com.power.models.Power;

public class PowerResponse extends BaseResponse {

    @SerializedName("content")
    private Power mPower;

    @Override
    public Power getContent() {
        return mPower;
    }
}
