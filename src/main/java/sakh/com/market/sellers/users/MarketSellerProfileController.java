package sakh.com.market.sellers.users;

import java.util.HashMap;
import java.util.Map;

import sakh.com.main.BaseController;

/**
 * Keeps one controller per seller, keyed by the seller's filter path.
 */
public class MarketSellerProfileController extends BaseController {

    /**
     * The seller's filter path is appended; for example "/s/ivan" gives "/market/profile/s/ivan".
     */
    private static final String MARKET_SELLER_URL = "/market/profile%s";

    private static HashMap<String, MarketSellerProfileController> mCachedControllers = new HashMap<>();

    /**
     * isNew always replaces the cached controller for this seller.
     */
    public static MarketSellerProfileController getInstance(String url, boolean isNew) {
        if (!mCachedControllers.containsKey(url) || isNew)
            mCachedControllers.put(url, new MarketSellerProfileController());
        return mCachedControllers.get(url);
    }

    public void getSeller(String url) {
        getRequest(String.format(MARKET_SELLER_URL, url), MarketSellerProfileResponse.class);
    }

    @Override
    public void destroy() {
        super.destroy();
        for (Map.Entry<String, MarketSellerProfileController> entry : mCachedControllers.entrySet()) {
            if (entry.getValue() == this) {
                mCachedControllers.remove(entry.getKey());
                break;
            }
        }
    }
}
