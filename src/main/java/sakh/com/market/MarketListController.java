package sakh.com.market;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import sakh.com.main.BaseController;

public class MarketListController extends BaseController {

    /**
     * Controllers are shared per list url, so loaded pages survive a recreated screen until
     * destroy() or a refresh.
     */
    private static HashMap<String, MarketListController> mCachedControllers = new HashMap<>();

    /**
     * List path, sort path, offset and row count. For example "ads/sort/new", "/sort/newest", 31
     * and 31 give "/market/ads/sort/new/sort/newest?offset=31&limit=31".
     */
    private static final String MARKET_LIST_URL = "/market/%s%s?offset=%s&limit=%s";

    private final ArrayList<MarketListItem> mMarketListItems = new ArrayList<>();

    private int mTotalItemsCount = 0;

    /**
     * refresh puts a fresh, empty controller in the cache for that url.
     */
    public static MarketListController getInstance(String url, boolean refresh) {
        if (!mCachedControllers.containsKey(url) || refresh)
            mCachedControllers.put(url, new MarketListController());
        return mCachedControllers.get(url);
    }

    public void getMarketList(int offset, int limit, String url, String sortFilter) {
        getRequest(String.format(MARKET_LIST_URL, url, sortFilter, offset, limit), MarketListResponse.class);
    }

    @Override
    protected void onLoadDataSucceeded() {
        // Each page is appended to the accumulated items, and the total follows the last page.
        MarketListItems items = getLastResponse().getContent();
        if (items != null) {
            mTotalItemsCount = items.getListTotalCount();
            if (items.getList() != null)
                mMarketListItems.addAll(items.getList());
        }
    }

    @Override
    public MarketListResponse getLastResponse() {
        return (MarketListResponse) super.getLastResponse();
    }

    /**
     * The live list of every page loaded since the last clearResult().
     */
    @Override
    public ArrayList<MarketListItem> getResult() {
        return mMarketListItems;
    }

    public int getTotalCount() {
        return mTotalItemsCount;
    }

    @Override
    public void clearResult() {
        mMarketListItems.clear();
    }

    @Override
    public void destroy() {
        super.destroy();
        for (Map.Entry<String, MarketListController> entry : mCachedControllers.entrySet()) {
            if (entry.getValue() == this) {
                mCachedControllers.remove(entry.getKey());
                break;
            }
        }
    }
}
