/*
 * Fetches the list of replacement base URLs with a GET to the fixed gateway ENDPOINT, through
 * BaseController's direct-URL request, parsed as AntiBanNewUrlsResponse.
 */
package sakh.com.utils.antiban.controllers;

import sakh.com.main.BaseController;
import sakh.com.utils.antiban.controllers.responses.AntiBanNewUrlsResponse;

public class AntiBanController extends BaseController {

    private static final String ENDPOINT = "https://api-gateway.example/api-urls";

    public void getContent() {
        getRequestDirectUrl(ENDPOINT, AntiBanNewUrlsResponse.class);
    }
}
