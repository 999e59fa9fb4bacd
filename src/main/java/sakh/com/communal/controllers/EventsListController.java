/*
 * Builds the events path from an area id and a date id, so "5" and "12" give "/frs/5/12", and
 * expects an EventsResponse.
 */
package sakh.com.communal.controllers;

import sakh.com.communal.controllers.responses.EventsResponse;
import sakh.com.main.BaseController;

public class EventsListController extends BaseController {
    private static final String ENDPOINT = "/frs/%s/%s";

    public void getContent(String areaId, String dateId) {

        getRequest(String.format(ENDPOINT, areaId, dateId), EventsResponse.class);

    }
}
