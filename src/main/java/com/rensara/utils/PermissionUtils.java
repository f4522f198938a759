/*
 * Checks runtime permissions and asks for them through a support Fragment, showing a rationale
 * dialog first when the platform says one is due. requestPermissions chooses between a direct
 * request and the rationale dialog, whose positive button leads to the same direct request.
 * Results come back through the fragment's own permission callback, where
 * checkRequestResultGranted can test them. For permissions refused for good, showAppSettingsDialog
 * opens the app's details settings screen, started for a result with RC_PER_ACT.
 */
package com.rensara.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.rensara.sdk.R;

public class PermissionUtils {
    /**
     * Only external storage write is listed.
     */
    public static final String[] MUST_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * 打开应用详情设置页时使用的请求码。
     */
    private static int RC_PER_ACT = 7512;
    public static final int RC_MUST_PERS = 200;
    /**
     * Light device-default theme shared by both dialogs below.
     */
    private static int DialogTheme = AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;

    /**
     * True only when each given permission is granted; stops at the first one that is not. With no
     * permissions given, returns true.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * If no permission needs a rationale, asks at once; otherwise the request happens only after
     * the user taps the positive button in the rationale dialog.
     */
    public static void requestPermissions(Fragment fragment, String rationale,
                                          int requestCode, String... permissions) {
        if (!shouldShowRationale(fragment, permissions)) {
            directRequestPermissions(fragment, requestCode, permissions);
        } else {
            showRequestPermissionRationale(fragment, rationale, requestCode, permissions);
        }
    }

    /**
     * True as soon as any permission wants a rationale shown; an empty array gives false.
     */
    public static boolean shouldShowRationale(Fragment fragment, String... permissions) {
        for (String perm : permissions) {
            if (fragment.shouldShowRequestPermissionRationale(perm)) {
                return true;
            }
        }
        return false;
    }


    public static void directRequestPermissions(Fragment fragment, int requestCode, String... permissions) {
        // The platform delivers the outcome to the fragment's onRequestPermissionsResult with this
        // same requestCode.
        fragment.requestPermissions(permissions, requestCode);
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button; the negative button only
     * dismisses, so no request is made and no permission result arrives.
     */
    private static void showRequestPermissionRationale(final Fragment fragment, final String rationale, final int requestCode,
                                                       final String... permissions) {
        DialogInterface.OnClickListener dialogButtonClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case AlertDialog.BUTTON_POSITIVE:
                        directRequestPermissions(fragment, requestCode, permissions);
                        break;
                    case AlertDialog.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        // Built on the fragment's activity, so the fragment has to be attached; a detached
        // fragment's getActivity gives null.
        new AlertDialog.Builder(fragment.getActivity(), DialogTheme)
                .setTitle(R.string.eg_string_user_permission_tips)
                .setCancelable(false)
                .setMessage(rationale)
                .setNegativeButton(android.R.string.cancel, dialogButtonClickListener)
                .setPositiveButton(R.string.eg_string_user_permission_dilog_pro, dialogButtonClickListener)
                .create()
                .show();

    }


    /**
     * 显示设置权限的对话框到应用程序详情屏幕。
     */
    public static void showAppSettingsDialog(final Activity activity) {
        DialogInterface.OnClickListener dialogButtonClickListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case AlertDialog.BUTTON_POSITIVE:
                                // Opens the app's details settings screen, addressed by a URI of
                                // the form package:<this package name>.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                intent.setData(uri);
                                // The result returns to the activity's onActivityResult with
                                // request code 7512, not to a fragment.
                                activity.startActivityForResult(intent, RC_PER_ACT);
                                break;
                            case AlertDialog.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                };

        new AlertDialog.Builder(activity, DialogTheme)
                .setTitle(R.string.eg_string_user_permission_tips)
                .setCancelable(false)
                .setMessage(activity.getResources().getString(activity.getResources().getIdentifier("eg_string_user_permission_tips_content","string",activity.getPackageName())))
                .setNegativeButton(android.R.string.cancel, dialogButtonClickListener)
                .setPositiveButton(R.string.eg_string_user_permission_dilog_nag, dialogButtonClickListener)
                .create()
                .show();

    }

    /**
     * True if any permission has no rationale to show. Meant for permissions just denied, since
     * shouldShowRequestPermissionRationale also returns false for a permission never requested.
     */
    public static boolean somePermissionPermanentlyDenied(Fragment fragment, String... permissions) {
        for (String deniedPermission : permissions) {
            if (!fragment.shouldShowRequestPermissionRationale(deniedPermission)) {
                return true;
            }
        }

        return false;
    }



    /**
     * Walks both arrays in step, so grantRequests needs at least as many entries as permissions.
     * Example: results GRANTED, DENIED return false at the second entry; an empty permissions
     * array returns true.
     */
    public static boolean checkRequestResultGranted(String[] permissions, int[] grantRequests) {
        int i = 0;
        for (String p : permissions) {
            if (grantRequests[i++] != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }


}
