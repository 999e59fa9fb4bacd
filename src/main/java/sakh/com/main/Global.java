/*
 * Holds the log tag used by the app's debug output.
 */
package sakh.com.main;

public class Global {
    public static final String DEBUG_TAG = "SakhDebug";
}
