/*
 * Shows toasts and one shared loading dialog from any thread by posting the UI work to the
 * activity's UI thread. The loading dialog is kept in the static mDialog, so one reference is
 * tracked at a time across all activities: showLoading replaces it and dissmissLoading dismisses
 * and clears whatever is held. Each entry point skips null activities, and the loading calls also
 * skip finishing or destroyed ones.
 */
package com.rensara.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class UiUtil {
	/**
	 * Holds only the dialog from the latest showLoading; dissmissLoading acts on this one alone.
	 */
	private static Dialog mDialog = null;

	public static void showToast(Activity activity, int msgId) {
		if (activity != null) {
			String message = activity.getResources().getString(msgId);
			showToast(activity, message);
		}
	}

	public static void showToast(final Activity context, final String info) {
		if (context != null) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast toast = Toast.makeText(context, info, Toast.LENGTH_SHORT);
					// Looks up the platform's own toast text view id by name so the message can be
					// centred.
					int messageId = Resources.getSystem().getIdentifier("message",
							"id", "android");
					TextView message = (TextView) toast.getView().findViewById(
							messageId);
					message.setGravity(Gravity.CENTER);
					toast.show();
				}
			});
		}
	}

	public static void showLoading(final Activity mActivity, final String dialogString, final boolean cancelable) {
        if (mActivity == null || mActivity.isFinishing()) return;

        // isDestroyed exists only from API 17, so older devices skip that check and rely on
        // isFinishing above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !mActivity.isDestroyed()) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Theme, layout and text view are all resolved by name in the app's package,
					// so those resources have to exist there.
					mDialog = new Dialog(mActivity, mActivity.getResources().getIdentifier("EGThemeDialog","style" ,mActivity.getPackageName()));
					mDialog.setContentView(mActivity.getResources().getIdentifier("eg_progress_dialog",
							"layout", mActivity.getPackageName()));
					TextView textView = (TextView) mDialog.findViewById(mActivity
							.getResources().getIdentifier("eg_progress_text", "id", mActivity.getPackageName()));
					textView.setText(dialogString);
					textView.setTextColor(Color.WHITE);
					// If the user cancels a cancelable dialog, mDialog still points at it until
					// the next showLoading, since dissmissLoading acts only on a showing dialog.
					mDialog.setCancelable(cancelable);
					mDialog.show();
				}
			});
		}
	}


    /**
     * Shorthand that makes the dialog cancelable; the same activity checks are repeated in the
     * three-argument overload.
     */
    public static void showLoading(Activity activity, String dialogString) {
        if (activity == null || activity.isFinishing()) return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed()) {
            showLoading(activity,dialogString,true);
        }
    }

	/**
	 * Dismisses on the UI thread, after any pending showLoading, only when mDialog is set and
	 * showing, and clears it afterwards. A destroyed activity's dialog is gone already and is only
	 * let go.
	 */
	public static void dissmissLoading(Activity activity) {
		if (activity == null)  return;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
						mDialog = null;
					}
				}
			});
		} else {
			mDialog = null;
		}
	}

}
