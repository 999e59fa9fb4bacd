/*
 * Parses the JSON "content" object of a details request into MarketDetails, which getContent
 * returns.
 */
package sakh.com.market;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class MarketDetailsResponse extends BaseResponse {

    @SerializedName("content")
    private MarketDetails mMarketDetails;

    @Override
    public MarketDetails getContent() {
        return mMarketDetails;
    }
}
