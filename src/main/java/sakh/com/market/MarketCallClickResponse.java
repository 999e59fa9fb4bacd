/*
 * Holds the reply to a call-click post, returning its JSON "content" field as a plain string.
 */
package sakh.com.market;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class MarketCallClickResponse extends BaseResponse {

    @SerializedName("content")
    private String mContent;

    @Override
    public String getContent() {
        return mContent;
    }
}
