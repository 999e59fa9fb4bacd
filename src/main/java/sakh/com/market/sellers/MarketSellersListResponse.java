/*
 * Response whose "content" array is parsed into the seller list that getContent returns,
 * overriding the base response accessor.
 */
package sakh.com.market.sellers;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.main.BaseResponse;

public class MarketSellersListResponse extends BaseResponse {

    @SerializedName("content")
    private ArrayList<MarketSeller> mSellers;
    @Override
    public ArrayList<MarketSeller> getContent() { return mSellers; }
}
