/*
 * Sends requests for the account's server-side settings. setSettings writes one key and value,
 * encoded in the path, and getSettings fetches the full list.
 */
package sakh.com.settings;

import java.util.ArrayList;

import sakh.com.main.BaseController;

@SuppressWarnings("CanBeFinal")
public class RemotePreferencesController extends BaseController {

    /**
     * These keys are the ones both settings screens look up and tie to the server. A key missing
     * from a screen is simply skipped there.
     */
    public static ArrayList<String> PREFERENCES = new ArrayList<String>() {{
        add("notifications");
        add("privatki");
        add("news_main");
        add("news");
        add("auto");
        add("market");
        add("dom");
        add("rabota_resume");
        add("rabota_vacancy");
        add("sova_notifications");
        add("rabota_notifications");
    }};

    public void setSettings(String key, String value) {
        // Example: setSettings("news", "true") requests "/settings/news/true".
        getRequest("/settings/" + key + "/" + value, RemotePreferenceResponse.class);
    }

    public void getSettings() {
        getRequest("/settings", RemotePreferencesResponse.class);
    }

    @Override
    public void destroy() {

    }
}
