/*
 * Typed reply of a market list request; getContent narrows the base content to the page object.
 */
package sakh.com.market;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class MarketListResponse extends BaseResponse {

    @SerializedName("content")
    private MarketListItems mMarketListItems;

    @Override
    public MarketListItems getContent() {
        return mMarketListItems;
    }
}
