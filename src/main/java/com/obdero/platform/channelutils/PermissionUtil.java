package com.obdero.platform.channelutils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

import com.rensara.sdk.R;
import com.rensara.utils.PermissionUtils;

/**
 * Runtime permission helpers for the game activity; the answers arrive in its
 * onRequestPermissionsResult.
 */
public class PermissionUtil {
	public static final String permissionRecord_Audio = Manifest.permission.RECORD_AUDIO;

	public static boolean hasSelfPermissions(Activity activity, String... permissions) {
		return PermissionUtils.hasPermissions(activity, permissions);
	}

	/**
	 * Asks straight away, or first shows the rationale when the system says one is due; the
	 * request then follows its positive button.
	 */
	public static void requestPermissionActivity(final Activity activity, String rationale,
			final String[] permissions, final int requestCode) {
		// The rationale is shown if any one permission needs it, and then it covers them all.
		boolean showRationale = false;
		for (String p : permissions) {
			showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, p);
		}
		if (!showRationale) {
			// With no rationale due the system prompt opens at once; the answer reaches
			// onRequestPermissionsResult with requestCode.
			ActivityCompat.requestPermissions(activity, permissions, requestCode);
			return;
		}
		// Not cancellable, so only the two buttons close it; Cancel makes no request, so no result
		// arrives.
		new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setTitle(R.string.eg_string_user_permission_tips)
				.setCancelable(false)
				.setMessage(rationale)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(R.string.eg_string_user_permission_dilog_pro, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityCompat.requestPermissions(activity, permissions, requestCode);
					}
				})
				.show();
	}

	public static boolean checkRequestResultGranted(String[] permissions, int[] grantResults) {
		return PermissionUtils.checkRequestResultGranted(permissions, grantResults);
	}

	/**
	 * Read after a denial: no rationale due means "don't ask again" was chosen.
	 */
	public static boolean somePermissionPermanentlyDenied(Activity activity, String... permissions) {
		// Stops at the first permission with no rationale due; an empty list gives false.
		for (String p : permissions) {
			if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
				return true;
			}
		}
		return false;
	}

	public static void showAppSettingsDialog(Activity activity) {
		PermissionUtils.showAppSettingsDialog(activity);
	}
}
