package sakh.com.authenticate;

import android.net.Uri;

import sakh.com.database.providers.DatabaseContract;

/**
 * The account's notification settings, kept by DatabaseProvider in the default preferences.
 */
public class SakhAccountSettings {

    public static final Uri ACCOUNT_SETTINGS_URI =
            Uri.parse("content://" + DatabaseContract.AUTHORITY + "/account_settings");
}
