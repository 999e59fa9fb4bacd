package sakh.com.currency;

import java.util.ArrayList;

import sakh.com.main.BaseResponse;

/**
 * The currencies with their banks. CurrenciesDeserializer fills mCurrencies from
 * content[0].currencies by reflection, so the field keeps this name.
 */
public class CurrencyResponse extends BaseResponse {
    private ArrayList<Currency> mCurrencies;

    @Override
    public ArrayList<Currency> getContent() {
        return mCurrencies;
    }
}
