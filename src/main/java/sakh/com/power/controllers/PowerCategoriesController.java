/*
 * Sends a GET to /power for the outage category list, which is parsed into
 * PowerCategoriesResponse.
 */
package sakh.com.power.controllers;

import sakh.com.main.BaseController;
import sakh.com.power.controllers.responses.PowerCategoriesResponse;

public class PowerCategoriesController extends BaseController {

    private static final String ENDPOINT = "/power";

    public void getContent() {
        getRequest(ENDPOINT, PowerCategoriesResponse.class);
    }
}
