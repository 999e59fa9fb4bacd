/*
 * Fetches the available event dates from the base "/frs" path, expecting an EventsDatesResponse.
 */
package sakh.com.communal.controllers;

import sakh.com.communal.controllers.responses.EventsDatesResponse;
import sakh.com.main.BaseController;

public class EventsDatesController extends BaseController {

    private static final String ENDPOINT = "/frs";

    public void getContent() {

        getRequest(ENDPOINT, EventsDatesResponse.class);

    }
}
