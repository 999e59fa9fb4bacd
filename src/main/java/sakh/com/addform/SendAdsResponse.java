/*
 * Gson fills the reply's id from the JSON field "id"; it stays 0 if absent.
 */
package sakh.com.addform;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class SendAdsResponse extends BaseResponse {
    @SerializedName("id")
    private int mAdsId;

    @Override
    public Integer getContent() {
        return mAdsId;
    }
}
