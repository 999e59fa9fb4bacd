/*
 * Loads estate list pages by POST with filter parameters and appends each page to one list per URL
 * key; controllers sit in a static map, so callers with the same key share the results.
 */
package sakh.com.estate.ads_list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import sakh.com.main.BaseController;

public class EstateListController extends BaseController {

    private static HashMap<String, EstateListController> mCachedControllers = new HashMap<>();

    protected static final String ESTATE_LIST_URL = "/dom/list/%s/pos/%s/rows/%s";

    private ArrayList<EstateListItem> mEstateListItems = new ArrayList<>();

    private int mTotalItemsCount = 0;

    /**
     * The same url returns the same controller with its loaded items, and refresh replaces it with
     * an empty one.
     */
    public static EstateListController getInstance(String url, boolean refresh){
        if(!mCachedControllers.containsKey(url) || refresh)
            mCachedControllers.put(url, new EstateListController());
        return mCachedControllers.get(url);
    }

    @Override
    public void destroy() {
        for (Map.Entry<String, EstateListController> entry : mCachedControllers.entrySet()) {
            if(entry.getValue() == this){
                // Breaking right after the remove stops iteration over a HashMap that has just
                // been modified, which would otherwise throw ConcurrentModificationException.
                mCachedControllers.remove(entry.getKey());
                break;
            }
        }
    }

    @Override
    protected void onLoadDataSucceeded() {
        EstateListItems items = (EstateListItems) super.getResult();
        if(items != null) {
            mTotalItemsCount = items.getListTotalCount();
            mEstateListItems.addAll(items.getList());
        }
    }

    @Override
    public EstateListResponse getLastResponse() {
        return (EstateListResponse) super.getLastResponse();
    }

    @Override
    public ArrayList<EstateListItem> getResult() {
        return mEstateListItems;
    }

    public int getTotalCount() {
        return mTotalItemsCount;
    }

    public void getEstateList(String type, String partUrl, int skipFrom, int skipCount, HashMap<String, CopyOnWriteArrayList<String>> filters){
        // Type "a", partUrl "b", skipFrom 20 and skipCount 10 give "/dom/list/a/b/pos/20/rows/10",
        // and a null type drops the "a/" part.
        String url = String.format(ESTATE_LIST_URL, type != null ? type + "/" + partUrl : partUrl, skipFrom, skipCount);
        postRequest(url, filters, EstateListResponse.class);
    }

    /**
     * Clears the loaded items but keeps the total count from the last page.
     */
    public void clearResult(){
        mEstateListItems.clear();
    }
}
