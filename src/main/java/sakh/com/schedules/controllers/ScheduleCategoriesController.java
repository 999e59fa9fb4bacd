/*
 * Requests the schedule category list from the `/schedules` endpoint through the base controller,
 * parsing the reply as `ScheduleCategoriesResponse`.
 */
package sakh.com.schedules.controllers;

import sakh.com.main.BaseController;
import sakh.com.schedules.controllers.responses.ScheduleCategoriesResponse;

public class ScheduleCategoriesController extends BaseController {


    private static final String ENDPOINT = "/schedules";

    public void getContent() {
        getRequest(ENDPOINT, ScheduleCategoriesResponse.class);
    }

}
