package sakh.com.utils;

/**
 * The app's log calls, handed to android.util.Log.
 */
public class Log {

    public static void i(String tag, String message) {
        android.util.Log.i(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, String.valueOf(message));
    }
}
