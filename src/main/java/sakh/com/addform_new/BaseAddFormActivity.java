/*
 * Sets up the screen that hosts the ad form: it takes its title from the "title_activity" extra,
 * asks for storage and camera permissions unless told not to, and closes when up is pressed.
 * getPermissions chooses the permission list by platform level. PermissionUtils then picks one
 * branch: explain first, request again after a denial, send the user to system settings when
 * requests are disabled, or do nothing once granted. The fragment in this package calls
 * getPermissions again when a file input opens without the permissions.
 */
package sakh.com.addform_new;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import sakh.com.main.BaseActivity;
import sakh.com.main.Permissions;
import sakh.com.utils.PermissionUtils;

public abstract class BaseAddFormActivity extends BaseActivity {
    /**
     * Intent extra key; onCreate reads the same literal directly, so a rename must change both.
     */
    public static final String SHOW_REQUEST_PERMISSIONS = "show_request_permissions";
    /**
     * Request code used by both branches below that call ActivityCompat.requestPermissions.
     */
    public static final int REQUEST_PERMISSIONS = 6969;
    public static final int REQUEST_ADD_FORM = 8237;
    public static final int REQUEST_EDIT_FORM = 6975;
    /**
     * Argument key under which BaseAddFormFragment stores and reads the form address.
     */
    public static final String FORM_URL = "form_url";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(this.getIntent().getStringExtra("title_activity"));
        // The extra defaults to true, so callers must pass false explicitly to skip the prompt on
        // open.
        if (this.getIntent().getBooleanExtra("show_request_permissions", true)) {
            this.getPermissions();
        }

        this.addUpPressListener(() -> {
            BaseAddFormActivity.this.finish();
            return true;
        });
    }

    public void getPermissions() {
        // Android 13 (TIRAMISU) and later use the ANDROID13 list; earlier releases use the older
        // one.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Permissions.STORAGE_AND_CAMERA_PERMISSION_ANDROID13 : Permissions.STORAGE_AND_CAMERA_PERMISSION;
        PermissionUtils.checkPermission(this, permissions, new PermissionUtils.PermissionAskListener() {
            public void onPermissionRequest() {
                (new AlertDialog.Builder(BaseAddFormActivity.this)).setMessage("Следующие разрешения нужны для добавления фотографий к вашим объявлениям").setPositiveButton("ОК", (dialogInterface, i) -> {
                    // The system request is made only after the user confirms the explanation
                    // dialog.
                    ActivityCompat.requestPermissions(BaseAddFormActivity.this, permissions, REQUEST_PERMISSIONS);
                }).create().show();
            }

            public void onPermissionPreviouslyDenied() {
                ActivityCompat.requestPermissions(BaseAddFormActivity.this, permissions, REQUEST_PERMISSIONS);
            }

            public void onPermissionDisabled() {
                (new AlertDialog.Builder(BaseAddFormActivity.this)).setTitle("Требуются разрешения").setMessage("Требуется разрешение для доступа к файлам и фотографиям на вашем устройстве.").setPositiveButton("Настройки", (dialogInterface, i) -> {
                    Intent intent = new Intent();
                    // Opens this app's details page in system settings, where permissions can
                    // still be granted by hand.
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.fromParts("package", BaseAddFormActivity.this.getPackageName(), null);
                    intent.setData(uri);
                    BaseAddFormActivity.this.startActivity(intent);
                }).setNegativeButton("Отмена", (dialogInterface, i) -> {
                    dialogInterface.cancel();
                }).show();
            }

            public void onPermissionGranted() {
            }
        });
    }
}
