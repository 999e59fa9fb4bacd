/*
 * Posts a new question for a listing and keeps one controller per listing id in a static map, so a
 * recreated screen can reuse its earlier controller. getInstance creates or replaces map entries,
 * and destroy removes this instance's entry.
 */
package sakh.com.market.questions;

import java.util.HashMap;
import java.util.Map;

import sakh.com.main.BaseController;

public class MarketSendQuestionController extends BaseController {
    private static final String MARKET_SEND_QUESTION_URL = "/market/add_question";
    protected static HashMap<String, MarketSendQuestionController> mCachedControllers = new HashMap<>();

    public static MarketSendQuestionController getInstance(String adsId, boolean createNewInstance) {
        // A new controller is stored when the id has no entry or when a new instance is requested;
        // either way the stored one is returned.
        if (!mCachedControllers.containsKey(adsId) || createNewInstance) {
            mCachedControllers.put(adsId, new MarketSendQuestionController());
        }
        return mCachedControllers.get(adsId);
    }

    @Override
    public void destroy() {
        // Matches by instance identity, not by key; the break right after remove stops iteration
        // over the now-changed map.
        for (Map.Entry<String, MarketSendQuestionController> entry : mCachedControllers.entrySet()) {
            if (entry.getValue() == this) {
                mCachedControllers.remove(entry.getKey());
                break;
            }
        }
    }

    public void sendQuestion(String id, String text) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("text", text);
        postRequest(MARKET_SEND_QUESTION_URL, params, MarketQuestionResponse.class);
    }
}
