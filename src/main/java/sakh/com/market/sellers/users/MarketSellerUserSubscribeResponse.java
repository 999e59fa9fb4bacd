package sakh.com.market.sellers.users;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

/**
 * "content" is the subscription state after the request: true when now subscribed.
 */
public class MarketSellerUserSubscribeResponse extends BaseResponse {

    @SerializedName("content")
    private boolean mIsSubscribed;

    @Override
    public Boolean getContent() {
        return mIsSubscribed;
    }
}
