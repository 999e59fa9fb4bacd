/*
 * Loads the question list for one listing, keeping one controller per listing in a static map
 * keyed by the request path; for example, sale_id 42 gives the key
 * /auto/questions/list?sale_id=42. getInstance reuses the cached controller unless force_donload
 * is true, and getQuestionsList builds the same path for its GET. destroy removes only this
 * controller's entry.
 */
package sakh.com.auto.questions;

import java.util.HashMap;
import java.util.Map;

import sakh.com.main.BaseController;

public class AutoQuestionsListController extends BaseController {

    private static final String AUTO_QUESTIONS_LIST_URL = "/auto/questions/list?sale_id=%s";

    protected static HashMap<String, AutoQuestionsListController> mCachedControllers = new HashMap<>();

    public static AutoQuestionsListController getInstance(String sale_id, boolean force_donload) {
        String lPartUrl = String.format(AUTO_QUESTIONS_LIST_URL, sale_id);
        if (!mCachedControllers.containsKey(lPartUrl) || force_donload)
            mCachedControllers.put(lPartUrl, new AutoQuestionsListController());
        return mCachedControllers.get(lPartUrl);
    }

    public void getQuestionsList(String sale_id) {
        String lPartUrl = String.format(AUTO_QUESTIONS_LIST_URL, sale_id);
        getRequest(lPartUrl, AutoQuestionsResponse.class);
    }

    @Override
    public void destroy() {
        for (Map.Entry<String, AutoQuestionsListController> entry : mCachedControllers.entrySet()) {
            if (entry.getValue() == this) {
                mCachedControllers.remove(entry.getKey());
                // Stopping right after the removal avoids going on iterating a map that was just
                // changed, which would throw.
                break;
            }
        }

    }

}
