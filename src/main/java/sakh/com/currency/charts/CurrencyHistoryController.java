package sakh.com.currency.charts;

import sakh.com.main.BaseController;

/**
 * Fetches one currency's rate history over a range. Each history page has its own instance.
 */
public class CurrencyHistoryController extends BaseController {

    private static final String GET_CURRENCY_HISTORY_URL = "/valuta/history/%s/%s";

    /**
     * For example, key "usd" and MONTH give "/valuta/history/usd/month".
     */
    public void getCurrencyHistory(String key, CurrencyHistoryRange range) {
        getRequest(String.format(GET_CURRENCY_HISTORY_URL, key, range.toUrlKey()), CurrencyHistoryResponse.class);
    }
}
