/*
 * Checks at start-up whether the app's main expansion (OBB) file is present and its MD5 matches
 * the value held in the manifest metadata; if not, it asks the user to download it and closes the
 * activity if they refuse. Accepting leads to a write-external-storage permission check. Once
 * permission is granted, either at once or later through onRequestPermissionsResult, downloadOBB
 * starts the downloader service and binds a client stub. The service then drives a shared progress
 * dialog through onServiceConnected, onDownloadStateChanged and onDownloadProgress, and relaunches
 * the app when the download completes. While the static isDownloading flag is set, onResume and
 * onStop reconnect and disconnect the stub.
 */
package com.obdero.platform;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Messenger;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.obdero.platform.api.Module;
import com.obdero.platform.obbutils.Utils;
import com.google.android.vending.MyDownloaderService;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;

public class OBBDownload extends Module implements IDownloaderClient {
    private static final int DOWNLOADER_REQUEST_CODE = 101;
    /**
     * Static, so it is shared by every instance that getModule creates; onResume and onStop only
     * touch the stub while it is true.
     */
    private static boolean isDownloading = false;
    private IDownloaderService mRemoteService;
    private IStub mDownloaderClientStub;
    /**
     * Decides whether progress callbacks may overwrite the dialog text. It starts true, so
     * progress shows before any state change arrives.
     */
    private boolean downloadingState = true;
    private ProgressDialog progressDialog;

    public static Module getModule() {
        return new OBBDownload();
    }

    @Override
    public void init(Activity activity) {
        super.init(activity);
        // 若obb文件不存在
        if (!obbFileExist()) {
            // Posted with runOnUiThread so the dialog is built and shown on the UI thread
            // whichever thread calls init.
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    getAlertDialog().show();
                }
            });

        }
    }

    /**
     * obb文件是否存在
     */
    private boolean obbFileExist() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Builds the main expansion file name for the app's current version code, which is
            // then looked up in the app's OBB directory.
            String obbFileName = Helpers.getExpansionAPKFileName(mActivity, true, Utils.getVersionCode(mActivity));
            String obbPath = mActivity.getObbDir() + "/" + obbFileName;
            File obb = new File(obbPath);
            // isFile is false for a missing path or a directory, and both cases fall through to
            // return false.
            if (obb.isFile()) {  /*check obb md5*/
                try {
                    ApplicationInfo appInfo = mActivity.getPackageManager()
                            .getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
                    Log.d("ObbModule---", "obb md5:" + Utils.getFileMD5(obb));
                    // If the key is absent, String.valueOf turns the null into the text "null",
                    // which is not empty, so it can only match a hash that reads "null". If
                    // metaData itself is null, the call throws and the catch below reports the
                    // file as absent.
                    String obbMd5 = String.valueOf(appInfo.metaData.get("obb_md5"));
                    String realObbMd5 = Utils.getFileMD5(obb);
                    // The comparison ignores case, so upper- and lower-case hex digests count as
                    // equal. An empty digest on either side is a mismatch.
                    if (!TextUtils.isEmpty(realObbMd5) && !TextUtils.isEmpty(obbMd5) && realObbMd5.equalsIgnoreCase(obbMd5)) {
                        return true;
                    } else {
                        // A file that fails the check is deleted before absence is reported. In
                        // the exception path below, the file is left in place.
                        obb.delete();
                        return false;
                    }
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 请求权限
     * 如果已经获得权限则返回true,未获得则返回false
     */
    private boolean requestPermission() {
        // If permission is already held, returns true at once and the caller starts the download
        // directly.
        if (Utils.hasSelfPermissions(mActivity, Utils.permissionWriteExternalStorage)) {
            return true;
        }
        // When no rationale is due (a first request, or the user chose not to be asked again), the
        // system request is made directly. Otherwise an explanatory dialog with type 1 is shown.
        if (!Utils.shouldShowRequestPermissionRationale(mActivity, Utils.permissionWriteExternalStorage)) {
            // "不再提示权限时"的逻辑处理
            Utils.requestPermission(mActivity, Utils.permissionWriteExternalStorage, DOWNLOADER_REQUEST_CODE);
        } else {
            int resId = mActivity.getResources().getIdentifier("eg_string_user_permission_tips", "string", mActivity.getPackageName());
            int contentId = mActivity.getResources().getIdentifier("eg_string_user_permission_tips_content", "string", mActivity.getPackageName());
            Utils.showMessageDilog(mActivity,
                    mActivity.getString(resId),
                    mActivity.getString(contentId),
                    Utils.permissionWriteExternalStorage,
                    DOWNLOADER_REQUEST_CODE,
                    1);
        }
        // False means the outcome arrives later through onRequestPermissionsResult with
        // DOWNLOADER_REQUEST_CODE.
        return false;
    }


    private AlertDialog getAlertDialog() {
        // Strings are looked up by name at runtime. A missing name gives id 0, and getString(0)
        // then throws Resources.NotFoundException.
        int titleId = mActivity.getResources().getIdentifier("obb_download_dialog_title", "string", mActivity.getPackageName());
        int messageId = mActivity.getResources().getIdentifier("obb_download_dialog_message", "string", mActivity.getPackageName());
        int okId = mActivity.getResources().getIdentifier("obb_download_dialog_ok", "string", mActivity.getPackageName());
        int cancelId = mActivity.getResources().getIdentifier("obb_download_dialog_cancel", "string", mActivity.getPackageName());
        String title = mActivity.getString(titleId);
        String message = mActivity.getString(messageId);

        String ok = mActivity.getString(okId);
        String cancel = mActivity.getString(cancelId);
        int themeId = mActivity.getResources().getIdentifier("Theme.AppCompat.Light.Dialog.Alert", "style", mActivity.getPackageName());

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, themeId);
        builder.setTitle(title).setMessage(message)
                .setCancelable(false)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Downloads only if permission is already held. Otherwise the permission
                        // callback starts the download.
                        if (requestPermission()) {
                            downloadOBB();
                        }
                    }
                }).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 退出游戏
                mActivity.finish();
            }
        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first back-key event finishes the activity, not auto-repeats. Returning
                // false leaves the event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    mActivity.finish();
                }
                return false;
            }
        });
        return builder.create();
    }

    private void downloadOBB() {
        try {
            // Start the download service if the expansion file still has to be downloaded
            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(mActivity, pendingIntent(), MyDownloaderService.class);
            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                // Set before the stub exists so that onResume and onStop manage the connection
                // from now on.
                isDownloading = true;
                mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, MyDownloaderService.class);
                int titleId = mActivity.getResources().getIdentifier("obb_download_progresss_title", "string", mActivity.getPackageName());
                int messageId = mActivity.getResources().getIdentifier("obb_download_progresss_message", "string", mActivity.getPackageName());
                String title = mActivity.getString(titleId);
                String message = mActivity.getString(messageId);
                // The dialog is indeterminate and not cancelable, so the user cannot dismiss it
                // while the download runs.
                progressDialog = ProgressDialog.show(mActivity, title, message, true, false);
                // Connected here as well, since a permission granted before brings no pause and
                // resume; onResume connects it again on a return.
                mDownloaderClientStub.connect(mActivity);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private PendingIntent pendingIntent() {
        // Relaunches this same activity class. CLEAR_TOP brings an existing instance forward
        // instead of stacking a new one, and FLAG_UPDATE_CURRENT refreshes an existing intent with
        // request code 0.
        Intent launchMain = new Intent(mActivity, mActivity.getClass());
        launchMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(mActivity, 0, launchMain, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stub is null until downloadOBB has created it, so both checks are needed.
        if (isDownloading && mDownloaderClientStub != null) {
            mDownloaderClientStub.connect(mActivity);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isDownloading && mDownloaderClientStub != null) {
            mDownloaderClientStub.disconnect(mActivity);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case DOWNLOADER_REQUEST_CODE:
                // An empty grantResults array, which occurs when the request is interrupted, is
                // handled as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadOBB();
                } else {
                    // Type 2 is passed when the system will no longer show a rationale, and type 1
                    // otherwise. showMessageDilog decides what each type does.
                    int rationaleType = 2;
                    if (Utils.shouldShowRequestPermissionRationale(mActivity, Utils.permissionWriteExternalStorage)) {
                        rationaleType = 1;
                    }
                    int resId = mActivity.getResources().getIdentifier("eg_string_user_permission_tips", "string", mActivity.getPackageName());
                    int contentId = mActivity.getResources().getIdentifier("eg_string_user_permission_tips_content", "string", mActivity.getPackageName());
                    Utils.showMessageDilog(mActivity,
                            mActivity.getString(resId),
                            mActivity.getString(contentId),
                            Utils.permissionWriteExternalStorage,
                            DOWNLOADER_REQUEST_CODE,
                            rationaleType);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onServiceConnected(Messenger m) {
        // Wraps the service messenger in a proxy. Cellular downloading is then allowed, and the
        // client messenger is handed over so the service can send state and progress callbacks.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        // An empty string marks that no case chose a message, which is resolved below.
        String stringStatus = "";
        switch (newState) {
            case IDownloaderClient.STATE_IDLE:
                stringStatus = "state_idle";
                downloadingState = false;
                break;
            // There is no break here, so the connecting state falls into the fetching-url branch
            // and shows the same message.
            case IDownloaderClient.STATE_CONNECTING:
                downloadingState = false;
            case IDownloaderClient.STATE_FETCHING_URL:
                stringStatus = "state_fetching_url";
                downloadingState = false;
                break;
            // No text is set here, so the default message below is applied. Because
            // downloadingState is now true, the next progress callback replaces it.
            case IDownloaderClient.STATE_DOWNLOADING:
                downloadingState = true;
                break;
            case IDownloaderClient.STATE_COMPLETED:

                // Clears the flag, closes the dialog and relaunches the app through its launch
                // intent. The return skips the message update, since the dialog is gone.
                isDownloading = false;
                progressDialog.dismiss();
                Intent launchIntent = mActivity.getPackageManager().getLaunchIntentForPackage(
                        mActivity.getPackageName());
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mActivity.startActivity(launchIntent);
                return;
            // All four failure states share one message resource.
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_FAILED:
                stringStatus = "state_failed_unlicensed";
                downloadingState = false;
                break;
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                stringStatus = "state_paused_wifi_disabled";
                downloadingState = false;
                break;
            case IDownloaderClient.STATE_PAUSED_ROAMING:
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                stringStatus = "state_paused_sdcard_unavailable";
                downloadingState = false;
                break;
        }
        // Any state that set no text, including unlisted states and STATE_DOWNLOADING, shows the
        // network-unavailable message.
        if ("".equals(stringStatus)) {
            stringStatus = "state_paused_network_unavailable";
        }
        int messageId = mActivity.getResources().getIdentifier(stringStatus, "string", mActivity.getPackageName());
        String message = mActivity.getString(messageId);
        progressDialog.setMessage(message);
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Uses integer division on longs. For example, 512 of 2048 bytes gives 51200 / 2048 = 25,
        // shown as "25%".
        String msg = Long.toString(progress.mOverallProgress * 100 / progress.mOverallTotal) + "%";
        // Skipped while paused or failed, so the status message set by onDownloadStateChanged
        // stays visible.
        if (downloadingState) {
            int messageId = mActivity.getResources().getIdentifier("obb_download_progresss_message", "string", mActivity.getPackageName());
            String message = mActivity.getString(messageId) + "\n" + msg;
            progressDialog.setMessage(message);
        }
    }

}
