/*
 * Runs an action on one ad with a GET to /market/<action>/<id>, parsed as a MarketEditAdsResponse.
 * removeAds is the same call with the action "delete". One static instance is shared; it is
 * replaced when forceNew is true and cleared by destroy.
 */
package sakh.com.market;

import sakh.com.main.BaseController;

public class MarketEditAdsController extends BaseController {

    private static final String MARKET_EDIT_ADS_URL = "/market/%s/%s";

    private static MarketEditAdsController marketEditAdsController;

    public static MarketEditAdsController getInstance(boolean forceNew) {
        if (marketEditAdsController == null || forceNew) {
            marketEditAdsController = new MarketEditAdsController();
        }
        return marketEditAdsController;
    }

    public void editAds(String action, String id) {
        final String url = String.format(MARKET_EDIT_ADS_URL, action, id);
        getRequest(url, MarketEditAdsResponse.class);
    }

    public void removeAds(String adsId) {
        // For example, adsId 42 requests "/market/delete/42".
        final String url = String.format(MARKET_EDIT_ADS_URL, "delete", adsId);
        getRequest(url, MarketEditAdsResponse.class);
    }

    @Override
    public void destroy() {
        marketEditAdsController = null;
    }
}
