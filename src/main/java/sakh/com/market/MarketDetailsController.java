/*
 * Fetches one ad's details with a GET to /market/ad/<id>, parsed as a MarketDetailsResponse.
 * Controllers are cached in a static map keyed by that formatted URL, so different ads keep
 * separate instances. isNew replaces the cached one, and destroy removes this instance's entry.
 */
package sakh.com.market;

import java.util.HashMap;
import java.util.Map;

import sakh.com.main.BaseController;

public class MarketDetailsController extends BaseController {

    private static final String MARKET_DETAILS_URL = "/market/ad/%s";

    private static HashMap<String, MarketDetailsController> mCachedControllers = new HashMap<>();

    public static MarketDetailsController getInstance(String id, boolean isNew) {
        String key = String.format(MARKET_DETAILS_URL, id);

        if (!mCachedControllers.containsKey(key) || isNew) {
            mCachedControllers.put(key, new MarketDetailsController());
        }

        return mCachedControllers.get(key);
    }

    @Override
    public void destroy() {
        for (Map.Entry entry : mCachedControllers.entrySet()) {
            if (entry.getValue() == this) {
                mCachedControllers.remove(entry.getKey());
                // Breaking right after the removal stops the iteration before the modified map is
                // traversed again.
                break;
            }
        }
    }

    public void getMarketDetails(final String id) {
        getRequest(String.format(MARKET_DETAILS_URL, id), MarketDetailsResponse.class);
    }
}
