package sakh.com.main;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;

import sakh.com.database.providers.DatabaseContract;

/**
 * The application: holds the context for the static helpers and answers for the portal account.
 */
public class SakhApp extends Application {

    public static final String ACCOUNT_TYPE = "com.mivario.account";

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static boolean isAccountExists() {
        return getCurrentAccount() != null;
    }

    /**
     * The first portal account on the device, or null when nobody is signed in.
     */
    public static Account getCurrentAccount() {
        if (sContext == null)
            return null;
        Account[] accounts = AccountManager.get(sContext).getAccountsByType(ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }

    /**
     * Asks for an immediate sync of the database authority, which carries local marks to the server.
     */
    public static void requestSync(Account account, Bundle extras) {
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(account, DatabaseContract.AUTHORITY, extras);
    }

    public static void sendFirebaseToken() {
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token != null)
            FCMTokenSender.sendRegistrationToServer(token);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
