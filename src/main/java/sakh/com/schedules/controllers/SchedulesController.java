/*
 * Requests one category's schedule by formatting the category string straight into
 * `/schedules/%s`, and parses the reply as `SchedulesResponse`.
 */
package sakh.com.schedules.controllers;

import sakh.com.main.BaseController;
import sakh.com.schedules.controllers.responses.SchedulesResponse;

public class SchedulesController extends BaseController {


    private static final String ENDPOINT = "/schedules/%s";

    public void getContent(String category) {
        getRequest(String.format(ENDPOINT, category), SchedulesResponse.class);
    }

}
