/*
 * Builds a CurrencyResponse whose payload is the list found at content[0].currencies, followed by
 * the error flag and optional error text. Unlike the business deserializers, a failure while
 * reading the list is only printed, so the response is still returned with mCurrencies left as the
 * constructor set it, as long as the error fields parse.
 */
package sakh.com.deserializers.currencies;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;

import sakh.com.currency.Currency;
import sakh.com.currency.CurrencyResponse;
import sakh.com.horoscope.HoroscopeResponse;
import sakh.com.main.BaseController;

public class CurrenciesDeserializer implements JsonDeserializer<CurrencyResponse> {

    @Override
    public CurrencyResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        CurrencyResponse currencyResponse = new CurrencyResponse();
        try {
            Field currencies = CurrencyResponse.class.getDeclaredField("mCurrencies");
            currencies.setAccessible(true);
            currencies.set(currencyResponse,
                    BaseController.getGson().fromJson(json.getAsJsonObject().getAsJsonArray("content").get(0).getAsJsonObject().get("currencies"),
                    new TypeToken<ArrayList<Currency>>(){}.getType()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Field isError = CurrencyResponse.class.getSuperclass().getDeclaredField("mIsError");
            isError.setAccessible(true);
            // A missing "error" key makes this throw, and that failure is rethrown as
            // JsonParseException.
            isError.setBoolean(currencyResponse, json.getAsJsonObject().get("error").getAsBoolean());

            if (json.getAsJsonObject().has("error_text")) {
                Field errorMessage = HoroscopeResponse.class.getSuperclass().getDeclaredField("mErrorMessage");
                errorMessage.setAccessible(true);
                errorMessage.set(currencyResponse, json.getAsJsonObject().get("error_text").getAsString());
            }

            return currencyResponse;
        } catch (Exception e) {
            e.printStackTrace();
            throw new JsonParseException(e);
        }
    }
}
