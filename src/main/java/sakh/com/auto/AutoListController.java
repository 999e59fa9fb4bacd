package sakh.com.auto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import sakh.com.main.BaseController;

public class AutoListController extends BaseController {

    /**
     * Controllers are shared per list url, so loaded pages survive a recreated screen until
     * destroy() or a refresh.
     */
    private static HashMap<String, AutoListController> mCachedControllers = new HashMap<>();

    /**
     * List path, sort path, offset and row count. For example "list/sort/new", "/sort/newest", 31
     * and 31 give "/auto/100/sales/list/sort/new/sort/newest?offset=31&limit=31".
     */
    private static final String AUTO_LIST_URL = "/auto/100/sales/%s%s?offset=%s&limit=%s";

    private final ArrayList<AutoListItem> mAutoListItems = new ArrayList<>();

    private int mTotalItemsCount = 0;

    /**
     * refresh puts a fresh, empty controller in the cache for that url.
     */
    public static AutoListController getInstance(String url, boolean refresh) {
        if (!mCachedControllers.containsKey(url) || refresh)
            mCachedControllers.put(url, new AutoListController());
        return mCachedControllers.get(url);
    }

    public void getAutoList(String url, String sortFilter, int offset, int limit) {
        getRequestNewAPI(String.format(AUTO_LIST_URL, url, sortFilter, offset, limit), AutoListResponse.class);
    }

    @Override
    protected void onLoadDataSucceeded() {
        // Each page is appended to the accumulated items, and the total follows the last page.
        AutoListItems items = getLastResponse().getContent();
        if (items != null) {
            mTotalItemsCount = items.getListTotalCount();
            if (items.getList() != null) mAutoListItems.addAll(items.getList());
        }
    }

    @Override
    public AutoListResponse getLastResponse() {
        return (AutoListResponse) super.getLastResponse();
    }

    /**
     * The live list of every page loaded since the last clearResult().
     */
    @Override
    public ArrayList<AutoListItem> getResult() {
        return mAutoListItems;
    }

    public int getTotalCount() {
        return mTotalItemsCount;
    }

    @Override
    public void clearResult() {
        mAutoListItems.clear();
    }

    @Override
    public void destroy() {
        super.destroy();
        for (Map.Entry<String, AutoListController> entry : mCachedControllers.entrySet()) {
            if (entry.getValue() == this) {
                mCachedControllers.remove(entry.getKey());
                break;
            }
        }
    }
}
