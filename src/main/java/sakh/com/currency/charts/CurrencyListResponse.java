/*
 * Gson response; the JSON content array becomes the Currency list that getContent returns.
 */
package sakh.com.currency.charts;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.main.BaseResponse;

public class CurrencyListResponse extends BaseResponse {

    @SerializedName(value = "content")
    private ArrayList<Currency> mCurrencies;

    public CurrencyListResponse() {
        super();
    }

    @Override
    public ArrayList<Currency> getContent() {
        return mCurrencies;
    }
}
