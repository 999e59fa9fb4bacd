package sakh.com.market;

import sakh.com.main.BaseController;
import sakh.com.main.DataLoadListener;

public class MarketFavoritesController extends BaseController {

    /**
     * Toggles the ad in the user's favourites; for example id "42" gives "/market/bookmark/42".
     */
    private static final String MARKET_FAVORITES_URL = "/market/bookmark/%s";

    /**
     * Returns a new controller on every call, so each tap has its own request and listener.
     */
    public static MarketFavoritesController getInstance() {
        return new MarketFavoritesController();
    }

    public MarketFavoritesController registerListener(DataLoadListener listener) {
        super.registerObserver(listener);
        return this;
    }

    public void setFavorites(String adsId) {
        getRequest(String.format(MARKET_FAVORITES_URL, adsId), MarketFavoritesResponse.class);
    }
}
