/*
 * Fetches the user's seller subscriptions with a GET request and parses the response as
 * MarketSellersListResponse. A static instance is shared: getInstance(true) replaces it and
 * destroy clears it, so callers that restore state pass false to keep an earlier result.
 */
package sakh.com.market.sellers;

import sakh.com.main.BaseController;

public class MarketSellersListController extends BaseController {

    private static final String SELLER_LIST_URL = "/market/profileSubscriptions";

    private static MarketSellersListController marketSellersListController;
    public static MarketSellersListController getInstance(boolean forceNew) {
        if (marketSellersListController == null || forceNew) marketSellersListController = new MarketSellersListController();
        return marketSellersListController;
    }

    @Override
    public void destroy() {
        marketSellersListController = null;
    }

    //
    //  API
    //

    public void getSellersList() {
        getRequest(SELLER_LIST_URL, MarketSellersListResponse.class);
    }
}
