/*
 * Builds the currency-list request path by formatting a filter into GET_CURRENCIES_URL, then
 * passes it with CurrencyListResponse to the inherited getRequest.
 */
package sakh.com.currency.charts;

import sakh.com.main.BaseController;

public class CurrencyListController extends BaseController {

    private final static String GET_CURRENCIES_URL = "/valuta/currency_list/%s";

    private static CurrencyListController currencyListController = null;

    /**
     * recreate true replaces any existing instance; false reuses it unless destroy has cleared it.
     */
    public static CurrencyListController getInstance(boolean recreate) {
        if (currencyListController == null || recreate)
            currencyListController = new CurrencyListController();
        return currencyListController;
    }

    public CurrencyListController() {
        super();
    }

    public void getCurrencyList(String filter){
        // For example, the filter with_valid_cbrf gives the path
        // /valuta/currency_list/with_valid_cbrf.
        getRequest(String.format(GET_CURRENCIES_URL, filter), CurrencyListResponse.class);
    }

    public void getCurrencyList() {
        getRequest(String.format(GET_CURRENCIES_URL, ""), CurrencyListResponse.class);
    }

    @Override
    public void destroy() {
        currencyListController = null;
    }
}
