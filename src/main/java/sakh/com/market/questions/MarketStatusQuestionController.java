/*
 * Sends a status change for a market question to the server through one shared controller
 * instance. getInstance returns the cached controller unless none exists or forceNew is set, and
 * destroy clears that cache so the next call builds a new one. registerListener adds an observer
 * through the base class and returns this, so it can be chained before changeStatus.
 */
package sakh.com.market.questions;

import java.util.HashMap;

import sakh.com.main.BaseController;
import sakh.com.main.DataLoadListener;

public class MarketStatusQuestionController extends BaseController {

    private static final String MARKET_QUESTION_EDIT_URL = "/market/questionStatus";

    private static MarketStatusQuestionController mMarketStatusQuestionControllers;
    public static MarketStatusQuestionController getInstance(boolean forceNew) {
        if (mMarketStatusQuestionControllers == null || forceNew)
            mMarketStatusQuestionControllers = new MarketStatusQuestionController();
        return mMarketStatusQuestionControllers;
    }

    //
    //  API
    //

    public void changeStatus(int adId, MarketQuestion.Status status) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("id", String.valueOf(adId));
        // The status is sent as the enum constant's name in lower case.
        parameters.put("status", status.name().toLowerCase());
        postRequest(MARKET_QUESTION_EDIT_URL, parameters, MarketQuestionResponse.class);
    }


    //
    //  Class functional
    //

    public MarketStatusQuestionController registerListener(DataLoadListener listener) {
        super.registerObserver(listener);
        return this;
    }

    @Override
    public void destroy() {
        mMarketStatusQuestionControllers = null;
    }
}
