/*
 * Checks whether the network and a given URL are reachable, and repoints the app's static API and
 * auth URLs to a new host. checkUrl and isOnline only check and change nothing. The two setters
 * overwrite static fields on BaseController, LoginFragment and AccountFragment, so any code that
 * reads those fields afterwards sees the new host. Each setter also saves the host in default
 * shared preferences and reports it to AppUtilsController.
 */
package sakh.com.utils.antiban;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.preference.PreferenceManager;

import java.net.HttpURLConnection;
import java.net.URL;

import sakh.com.authenticate.LoginFragment;
import sakh.com.main.AppUtilsController;
import sakh.com.main.BaseController;
import sakh.com.main.Global;
import sakh.com.profile.my.AccountFragment;
import sakh.com.utils.Log;

public class AntiBan {

    /**
     * Returns true only when a plain request to url answers HTTP 200. Any exception, such as a
     * malformed url or a network failure, gives false. The call blocks on the network, so it
     * belongs off the Android main thread.
     */
    public static boolean checkUrl(String url) {
        boolean status = false;
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) new URL(url).openConnection();

            return connection.getResponseCode() == 200;
        } catch (Exception ignored) {
            // unreachable or failing endpoint counts as not available
        } finally {
            // Disconnect runs on both the early return and the failure path, so the connection is
            // released either way.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return status;
    }

    /**
     * With no active network, getActiveNetworkInfo gives null and the result is false; otherwise
     * the result is true while the network is connected or connecting.
     */
    public static boolean isOnline(Context c) {
        ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        return info != null && info.isConnectedOrConnecting();
    }

    public static void setNewBaseEndpoint(String endpoint, Context context) {
        // The derived URLs are built from BASE_URL after it is reassigned, so this order matters.
        // LEGACY_API_URL is the new base plus a fixed path suffix, and API_URL equals the base.
        BaseController.BASE_URL = endpoint;
        BaseController.LEGACY_API_URL = BaseController.BASE_URL + "/android/ghsJKds78dfsdg";
        BaseController.API_URL = BaseController.BASE_URL;

        // commit writes synchronously, so the endpoint is stored before confirmChangeEndpoint
        // runs.
        PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .putString("base_endpoint_149", endpoint)
                .commit();

        AppUtilsController.getInstance().confirmChangeEndpoint(endpoint);
        Log.i(Global.DEBUG_TAG, String.format("NEW_BASE_ENDPOINT = %s", endpoint));
    }

    public static void setNewBaseAuthEndpoint(String endpoint, Context context) {
        LoginFragment.BASE_URL = endpoint;
        LoginFragment.LOGIN_END_POINT = LoginFragment.BASE_URL + "/login";
        AccountFragment.BASE_URL = endpoint;
        AccountFragment.ACCOUNT_END_POINT = AccountFragment.BASE_URL + "/?jwt=%s";

        PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .putString("base_auth_endpoint", endpoint)
                .commit();

        AppUtilsController.getInstance().confirmChangeEndpoint(endpoint);
        Log.i(Global.DEBUG_TAG, String.format("BASE_AUTH_END_POINT = %s", LoginFragment.BASE_URL));
        Log.i(Global.DEBUG_TAG, String.format("LOGIN_END_POINT = %s", LoginFragment.LOGIN_END_POINT));
        Log.i(Global.DEBUG_TAG, String.format("ACCOUNT_END_POINT = %s", AccountFragment.ACCOUNT_END_POINT));
    }
}
