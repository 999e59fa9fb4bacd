package sakh.com.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import sakh.com.main.BaseController;
import sakh.com.main.ContentLoader;

public class WebViewUtils {

    /**
     * The headers the portal's pages expect from the app, the same as its API requests carry.
     */
    public static Map<String, String> getCustomHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", ContentLoader.USER_AGENT);
        headers.put("Cookie", BaseController.getCookieString());
        return headers;
    }
}
