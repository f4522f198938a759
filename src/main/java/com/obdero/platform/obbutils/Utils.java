/*
 * Wraps the package manager, the support-library permission calls and one two-mode alert dialog
 * for the expansion-file flow. Each request asks for a single permission, and the answer comes
 * back to the activity's onRequestPermissionsResult under the code passed in. getFileMD5 only
 * delegates to Util.getFileMD5.
 */
package com.obdero.platform.obbutils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.obdero.platform.api.Util;
import com.rensara.sdk.R;

import java.io.File;

/**
 * Helpers for OBBDownload: the app's version code, the expansion file's MD5 and the storage
 * permission it needs.
 */
public class Utils {
    public static final String permissionWriteExternalStorage = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Returns 0 when the package manager cannot find the app's own package, so a caller comparing
     * versions gets 0 rather than an exception.
     */
    public static int getVersionCode(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getFileMD5(File file) {
        return Util.getFileMD5(file);
    }

    /**
     * Reads the current grant state without showing any prompt; it is true only for
     * PERMISSION_GRANTED.
     */
    public static boolean hasSelfPermissions(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when the user refused this permission before without choosing "don't ask again", which
     * is when an explanation should come first.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Wraps the one permission in a one-element array; the answer arrives later, not as a return
     * value.
     */
    public static void requestPermission(Activity activity, String permission, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * Mode 1 explains the permission and its positive button asks for it again; mode 2 is for
     * "don't ask again", and its positive button opens the app's settings page.
     */
    public static void showMessageDilog(final Activity activity, String title, String content,
                                        final String permission, final int requestCode, final int mode) {
        // Not cancelable, so the dialog closes only through its buttons; Cancel has no listener
        // and just dismisses it.
        new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(mode == 1 ? R.string.eg_string_user_permission_dilog_pro
                        : R.string.eg_string_user_permission_dilog_nag, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any mode other than 1 takes the settings branch, so mode 2 and every
                        // other value behave the same.
                        if (mode == 1) {
                            requestPermission(activity, permission, requestCode);
                        } else {
                            // The "package" URI built from the app's own name opens its system
                            // details page, where the user can grant the permission by hand.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivity(intent);
                        }
                    }
                })
                .show();
    }
}
