/*
 * Requests start-page content from the backend by putting the last opened section into the query.
 * BaseController's getRequestNewAPI is asked to parse the reply as StartResponse.
 */
package sakh.com.start.controllers;

import sakh.com.main.BaseController;
import sakh.com.start.controllers.responses.StartResponse;

public class StartController extends BaseController {

    private static final String MAIN_URL = "/main_page_sakhcom/index?last_section=%s";

    public StartController() {
    }


    // Грузим рут данных
    public void getContent(String lastSection) {
        // lastSection is inserted as-is by String.format, so a null becomes the text "null" in the
        // query.
        getRequestNewAPI(String.format(MAIN_URL, lastSection), StartResponse.class);
    }
}
