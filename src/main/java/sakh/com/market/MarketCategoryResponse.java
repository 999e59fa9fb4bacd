/*
 * Parses the JSON "content" object of a category request into MarketCategories, which getContent
 * returns.
 */
package sakh.com.market;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class MarketCategoryResponse extends BaseResponse {

    @SerializedName("content")
    private MarketCategories mMarketCategories;

    @Override
    public MarketCategories getContent() {
        return mMarketCategories;
    }
}
