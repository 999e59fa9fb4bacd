/*
 * Posts a seller's answer to one question through the BaseController request methods. One instance
 * is kept in a static field so that a dialog recreated mid-request can find it again. Passing true
 * to getInstance always replaces that instance, and destroy clears it so the next call builds a
 * new one.
 */
package sakh.com.auto.questions;

import java.util.HashMap;
import java.util.Map;

import sakh.com.main.BaseController;

public class AutoQuestionReplyController extends BaseController {

    private static final String AUTO_SEND_ANSWER_URL = "/auto/questions/answer";

    private static AutoQuestionReplyController autoQuestionReplyController;

    public static AutoQuestionReplyController getInstance(boolean force_download) {
        if (autoQuestionReplyController == null || force_download) {
            autoQuestionReplyController = new AutoQuestionReplyController();
        }
        return autoQuestionReplyController;
    }

    public void sendReply(int question_id, String answer_text, boolean is_private) {
        Map<String, String> lBodyData = new HashMap<>();
        lBodyData.put("id", String.valueOf(question_id));
        lBodyData.put("answer", answer_text);
        // Privacy is sent as "1" or "0", not as true or false.
        lBodyData.put("is_private", is_private ? "1" : "0");
        postRequest(AUTO_SEND_ANSWER_URL, lBodyData, AutoQuestionReplyResponse.class);
    }

    @Override
    public void destroy() {
        autoQuestionReplyController = null;
    }

}
