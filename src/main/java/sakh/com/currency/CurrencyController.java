/*
 * Keeps one shared controller for loading currencies and also sends vote requests. getCurrency
 * starts a request through the base class, and onLoadDataSucceeded turns every loaded bank's
 * details into contacts. setCurrencyThumbs is static and does not use the instance: it calls a
 * vote link and reports the new counts through a listener.
 */
package sakh.com.currency;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import sakh.com.main.BaseController;

/**
 * Контроллер по работе с валютой
 *
 */
public class CurrencyController extends BaseController {
    // URL метода получения списка валют
    private static final String GET_CURRENCY_URL = "/valuta";

    private static CurrencyController currencyController;

    /**
     * A true reset, or a destroy before this call, creates a new instance; otherwise the same
     * instance is returned.
     */
    public static CurrencyController getInstance(boolean reset)
    {
        if (currencyController == null || reset)
        {
            currencyController = new CurrencyController();
        }

        return currencyController;
    }


    /**
     * OkHttp runs both callbacks on a background thread, so the listener must move any UI work to
     * the main thread itself. A network failure reports a fixed message; an error flagged in the
     * parsed reply reports the server's message instead.
     */
    public static void setCurrencyThumbs(String thumbUrl, final OnCurrencyThumbsListener listener) {
        Request request = new Request.Builder().url(thumbUrl).addHeader("User-Agent", "AndroidApp").addHeader("Cookie", getCookieString()).build();
        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null)
                    listener.onError("Произошла неизвестная ошибка.");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    //noinspection ConstantConditions
                    CurrencyThumbsResponse cResponse = mGson.fromJson(response.body().charStream(), CurrencyThumbsResponse.class);
                    if (cResponse.isError()) {
                        if (listener != null)
                            listener.onError(cResponse.getErrorMessage());
                    } else {
                        if (listener != null)
                            listener.onSuccess(cResponse.getContent().getUpCount(), cResponse.getContent().getDownCount());
                    }
                } finally {
                    // Closing in finally releases the connection even when parsing or the listener
                    // throws.
                    response.close();
                }
            }
        });
    }

    @Override
    public void destroy()
    {
        currencyController = null;
    }


    public void getCurrency()
    {
        getRequest(GET_CURRENCY_URL, CurrencyResponse.class);
    }

    @Override
    protected void onLoadDataSucceeded() {
        // Unchecked cast of the base class result to the list of parsed currencies; a null result
        // leaves everything as it is.
        ArrayList<Currency> currencies = (ArrayList<Currency>)getResult();

        if (currencies != null) {
            for (Currency currency : currencies) {
                if (currency.getBanks() == null)
                    continue;
                for (Bank bank : currency.getBanks()) {
                    // Builds each bank's contact list once per load, so the adapter sees addresses
                    // and phones.
                    bank.initDetails();
                }
            }
        }
    }

    public interface OnCurrencyThumbsListener {
        void onSuccess(int upCount, int downCount);
        void onError(String errorText);
    }
}
