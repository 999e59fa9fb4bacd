/*
 * Posts a reply to a question and parses the server's answer as a MarketQuestionResponse. One
 * instance is kept in a static field: the reply dialog passes recreate=false after a configuration
 * change and gets the same instance back, while getInstance(true) replaces it. destroy clears the
 * field, so the next getInstance call creates a new one.
 */
package sakh.com.market.questions;

import java.util.HashMap;

import sakh.com.main.BaseController;

public class MarketQuestionReplyController extends BaseController {

    private static final String MARKET_SEND_ANSWER_URL = "/market/reply";
    private static MarketQuestionReplyController marketQuestionReplyController;

    public static MarketQuestionReplyController getInstance(boolean recreate) {
        if (marketQuestionReplyController == null || recreate) {
            marketQuestionReplyController = new MarketQuestionReplyController();
        }
        return marketQuestionReplyController;
    }

    /**
     * The id is sent as its decimal string, for example 17 becomes "17", and the text is sent as
     * given, even when empty.
     */
    public void sendReply(int questionId, String replyText) {
        HashMap<String, String> replyParams = new HashMap<>();
        replyParams.put("id", String.valueOf(questionId));
        replyParams.put("text", replyText);
        postRequest(MARKET_SEND_ANSWER_URL, replyParams, MarketQuestionResponse.class);
    }

    @Override
    public void destroy() {
        marketQuestionReplyController = null;
    }
}
