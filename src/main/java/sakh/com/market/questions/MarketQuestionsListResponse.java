/*
 * Gson response wrapper: the JSON content field is deserialized into the listing's questions,
 * which getContent returns.
 */
package sakh.com.market.questions;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class MarketQuestionsListResponse extends BaseResponse {
    @SerializedName("content")
    private MarketQuestions mMarketQuestions;

    @Override
    public MarketQuestions getContent() {
        return mMarketQuestions;
    }
}
