/*
 * Reads and saves the market notification settings through one endpoint: a GET is parsed as
 * NotificationsPreferencesResponse, while a POST of name-value pairs expects a SimpleResponse.
 */
package sakh.com.market.notifications;

import java.util.HashMap;

import sakh.com.main.BaseController;
import sakh.com.main.SimpleResponse;

public class NotificationsPreferencesController extends BaseController {

    private static final String ENDPOINT = "/market/v2/my/settings/notifications";

    public void getNotificationsPreferences() {
        getRequest(ENDPOINT, NotificationsPreferencesResponse.class);
    }

    public void setNotificationsPreferences(HashMap<String, String> params) {
        postRequest(ENDPOINT, params, SimpleResponse.class);
    }
}
