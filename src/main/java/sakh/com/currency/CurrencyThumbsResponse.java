package sakh.com.currency;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

/**
 * The reply to a vote for a bank: the new "upCount" and "downCount" under "content".
 */
public class CurrencyThumbsResponse extends BaseResponse {
    @SerializedName("content")
    private BankReputation mReputation;

    @Override
    public BankReputation getContent() {
        return mReputation;
    }
}
