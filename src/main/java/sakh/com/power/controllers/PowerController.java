package sakh.com.power.controllers;

import sakh.com.main.BaseController;
import sakh.com.power.controllers.responses.PowerResponse;

public class PowerController extends BaseController {

    private static final String ENDPOINT = "/power/%s";

    /**
     * The category id is inserted into the path as given, so "7" requests /power/7.
     */
    public void getContent(String key) {
        getRequest(String.format(ENDPOINT, key), PowerResponse.class);
    }
}
