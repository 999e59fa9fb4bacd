package sakh.com.market.sellers.users;

import java.util.HashMap;
import java.util.Map;

import sakh.com.main.BaseController;
import sakh.com.main.DataLoadListener;

/**
 * Shared controller that toggles the subscription to a seller. Listeners remove themselves when
 * their request ends.
 */
public class MarketSellerUserSubscribeController extends BaseController {

    private static final String MARKET_SELLER_SUBSCRIBE_URL = "/market/profileSubscribe";

    private static MarketSellerUserSubscribeController mController;

    public static MarketSellerUserSubscribeController getInstance() {
        if (mController == null)
            mController = new MarketSellerUserSubscribeController();
        return mController;
    }

    public MarketSellerUserSubscribeController registerListener(DataLoadListener listener) {
        super.registerObserver(listener);
        return this;
    }

    /**
     * Posts the seller's filter path under "filter".
     */
    public void subscribeSeller(String filter) {
        Map<String, String> params = new HashMap<>();
        params.put("filter", filter);
        postRequest(MARKET_SELLER_SUBSCRIBE_URL, params, MarketSellerUserSubscribeResponse.class);
    }
}
