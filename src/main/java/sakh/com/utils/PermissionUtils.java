/*
 * Sorts a permission check into one of four callbacks: all granted, denied with a rationale to
 * show, denied again after an earlier ask, or never asked. The "permissions" preferences file
 * remembers which permissions were requested. It is needed because
 * shouldShowRequestPermissionRationale is false both before the first request and after a
 * permanent denial.
 */
package sakh.com.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Tells a permission request apart: first ask, asked and denied before, or denied for good.
 */
public class PermissionUtils {

    private static final String PREFERENCES = "permissions";

    public interface PermissionAskListener {
        void onPermissionRequest();

        void onPermissionPreviouslyDenied();

        void onPermissionDisabled();

        void onPermissionGranted();
    }

    public static void checkPermission(Activity activity, String[] permissions, PermissionAskListener listener) {
        SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // With an empty array the loop never runs, so granted stays true and onPermissionGranted
        // is called.
        boolean granted = true;
        boolean rationale = false;
        boolean askedBefore = false;
        for (String permission : permissions) {
            // Only permissions not yet granted count. A single missing one makes the whole set not
            // granted, and a rationale or an earlier ask for any of them decides the branch.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                rationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                askedBefore |= preferences.getBoolean(permission, false);
            }
        }
        if (granted) {
            listener.onPermissionGranted();
        } else if (rationale) {
            listener.onPermissionPreviouslyDenied();
        } else if (askedBefore) {
            listener.onPermissionDisabled();
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            // Every permission in the set is marked as asked before the listener requests it, so a
            // later check after a denial lands in one of the two branches above.
            for (String permission : permissions)
                editor.putBoolean(permission, true);
            editor.apply();
            listener.onPermissionRequest();
        }
    }
}
