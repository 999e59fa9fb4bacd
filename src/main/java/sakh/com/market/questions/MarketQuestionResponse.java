/*
 * Maps the reply endpoint's JSON, taking the updated question from its "content" field; getContent
 * returns null when that field is absent.
 */
package sakh.com.market.questions;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class MarketQuestionResponse extends BaseResponse {

    @SerializedName("content")
    private MarketQuestion mMarketQuestion;

    @Override
    public MarketQuestion getContent() {
        return mMarketQuestion;
    }
}
