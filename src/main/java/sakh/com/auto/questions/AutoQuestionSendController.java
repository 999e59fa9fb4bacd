/*
 * Posts a new question for a listing to the ask endpoint with the fields sale_id, is_private ("1"
 * or "0") and question, and parses the reply as AutoQuestionResponse. A single instance lives in a
 * static field: passing true to getInstance replaces it, and destroy clears it.
 */
package sakh.com.auto.questions;

import java.util.HashMap;
import java.util.Map;

import sakh.com.main.BaseController;

public class AutoQuestionSendController extends BaseController {

    private static final String AUTO_SEND_QUESTION_URL = "/auto/questions/ask";

    private static AutoQuestionSendController autoQuestionSendController;

    public static AutoQuestionSendController getInstance(boolean force_download) {
        if (autoQuestionSendController == null || force_download) {
            autoQuestionSendController = new AutoQuestionSendController();
        }
        return autoQuestionSendController;
    }

    public void sendQuestion(String sale_id, String question_text, boolean is_private) {
        Map<String, String> lBodyData = new HashMap<>();
        lBodyData.put("sale_id", sale_id);
        lBodyData.put("is_private", is_private ? "1" : "0");
        lBodyData.put("question", question_text);
        postRequest(AUTO_SEND_QUESTION_URL, lBodyData, AutoQuestionResponse.class);
    }

    @Override
    public void destroy() {
        autoQuestionSendController = null;
    }

}
