/*
 * Gson response for currency history; the JSON content array is read into mCurrencyHistory and
 * returned by getContent.
 */
package sakh.com.currency.charts;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.main.BaseResponse;

public class CurrencyHistoryResponse extends BaseResponse {
    @SerializedName(value = "content")
    private ArrayList<CurrencyHistory> mCurrencyHistory;

    public CurrencyHistoryResponse() {
        super();
    }

    @Override
    public ArrayList<CurrencyHistory> getContent() {
        return mCurrencyHistory;
    }
}
