/*
 * Fetches the list of event areas with the shared BaseController GET, expecting an AreasResponse.
 */
package sakh.com.communal.controllers;

import sakh.com.communal.controllers.responses.AreasResponse;
import sakh.com.main.BaseController;

public class EventsAreasListController extends BaseController {

    private static final String ENDPOINT = "/frs/areas";

    public void getContent() {

        getRequest(ENDPOINT, AreasResponse.class);

    }
}
