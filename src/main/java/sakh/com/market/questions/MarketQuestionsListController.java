/*
 * Loads the questions of one listing and keeps one controller per listing in a static map keyed by
 * the formatted request URL, so screens for the same listing share an instance. getInstance(id,
 * true) replaces the cached controller, and destroy removes this instance from the map.
 */
package sakh.com.market.questions;

import java.util.HashMap;
import java.util.Map;

import sakh.com.main.BaseController;

public class MarketQuestionsListController extends BaseController {

    private static final String MARKET_COMMENTS_URL = "/market/questions/%s";
    protected static HashMap<String, MarketQuestionsListController> mCachedControllers = new HashMap<>();

    public static MarketQuestionsListController getInstance(String id, boolean recreate) {
        // For id "42" the key is "/market/questions/42"; a null id formats as
        // "/market/questions/null".
        String url = String.format(MARKET_COMMENTS_URL, id);
        if (!mCachedControllers.containsKey(url) || recreate) {
            mCachedControllers.put(url, new MarketQuestionsListController());
        }
        return mCachedControllers.get(url);
    }

    public void getQuestions(String id) {
        getRequest(String.format(MARKET_COMMENTS_URL, id), MarketQuestionsListResponse.class);
    }

    @Override
    public void destroy() {
        // Finds this instance by identity; removing inside the loop works only because break
        // leaves before the iterator advances again.
        for (Map.Entry<String, MarketQuestionsListController> entry : mCachedControllers.entrySet()) {
            if (entry.getValue() == this) {
                mCachedControllers.remove(entry.getKey());
                break;
            }
        }
    }
}
