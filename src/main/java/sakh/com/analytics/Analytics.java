package sakh.com.analytics;

import android.util.Log;

/**
 * Stand-in for the analytics service, which can't be had here: it only logs the events it is given.
 */
public class Analytics {

    public static final String TAG = "Analytics";

    public static void trackEventToYandex(String event, String jsonParams) {
        Log.i(TAG, event + " " + jsonParams);
    }

    public static void trackEventToYandex(String event, java.util.Map<String, Object> params) {
        Log.i(TAG, event + " " + params);
    }
}
