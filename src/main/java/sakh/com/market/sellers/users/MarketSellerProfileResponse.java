/*
 * Typed reply of a seller profile request: getContent narrows the base content to the public
 * seller model.
 */
package sakh.com.market.sellers.users;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;
import sakh.com.market.sellers.MarketSellerPublic;

public class MarketSellerProfileResponse extends BaseResponse {

    @SerializedName("content")
    private MarketSellerPublic mSeller;

    @Override
    public MarketSellerPublic getContent() {
        return mSeller;
    }
}
