/*
 * Reports a call click on a market ad by posting the ad id under key "id" to /market/calls.
 * Callers share one lazily created instance, and BaseController's postRequest sends the request
 * and parses a MarketCallClickResponse.
 */
package sakh.com.market;

import java.util.HashMap;

import sakh.com.main.BaseController;

public class MarketCallClickController extends BaseController {

    private static final String MARKET_CALL_CLICK_URL = "/market/calls";

    private static MarketCallClickController mMarketCallClickController;

    public static MarketCallClickController getInstance() {
        if (mMarketCallClickController == null) {
            mMarketCallClickController = new MarketCallClickController();
        }
        return mMarketCallClickController;
    }

    public void callClickRequest(final String adsId) {
        HashMap data = new HashMap<>();
        data.put("id", adsId);
        postRequest(MARKET_CALL_CLICK_URL, data, MarketCallClickResponse.class);
    }
}
