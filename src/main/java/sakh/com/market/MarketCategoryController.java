/*
 * Loads one category level by formatting the given path into /market/%s and issuing a GET that
 * parses a MarketCategoryResponse. All callers share one static instance; getInstance(true)
 * replaces it, and destroy clears it so that the next call builds a new one.
 */
package sakh.com.market;

import sakh.com.main.BaseController;

public class MarketCategoryController extends BaseController {

    private static final String MARKET_CATEGORY_URL = "/market/%s";

    public static MarketCategoryController marketCategoryController;

    public static MarketCategoryController getInstance(boolean forceNew) {
        if (marketCategoryController == null || forceNew) {
            marketCategoryController = new MarketCategoryController();
        }
        return marketCategoryController;
    }

    public void getMarketCategories(String url) {
        // An empty path yields "/market/", which is the root level.
        url = String.format(MARKET_CATEGORY_URL, url);
        getRequest(url, MarketCategoryResponse.class);
    }


    @Override
    public void destroy() {
        marketCategoryController = null;
    }
}
