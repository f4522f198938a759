package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import java.io.File;

/**
 * Stand-in for the expansion downloader's client plumbing: starting the download service, and
 * the stub that connects the app's client to it. The service runs in the app's process, so the
 * stub connects to it directly instead of binding.
 */
public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;
    public static final int MSG_STATE_CHANGED = 10;
    public static final int MSG_PROGRESS = 11;
    public static final String EXTRA_PENDING_INTENT = "EPI";

    /**
     * Starts the service unless the main expansion file for this version is already in the OBB
     * folder.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
                                                     Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        // Only checks that the main file exists; the library also compares recorded file sizes and
        // can return LVL_CHECK_REQUIRED, which this stub never returns.
        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        File obb = new File(context.getObbDir(), Helpers.getExpansionAPKFileName(context, true, versionCode));
        if (obb.isFile()) {
            return NO_DOWNLOAD_REQUIRED;
        }
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(EXTRA_PENDING_INTENT, notificationClient);
        context.startService(intent);
        return DOWNLOAD_REQUIRED;
    }

    public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
        return new IStub() {
            private final Handler mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_STATE_CHANGED) {
                        client.onDownloadStateChanged(msg.arg1);
                    } else if (msg.what == MSG_PROGRESS) {
                        client.onDownloadProgress((DownloadProgressInfo) msg.obj);
                    }
                }
            };
            private final Messenger mMessenger = new Messenger(mHandler);
            private DownloaderService mService;

            @Override
            public Messenger getMessenger() {
                return mMessenger;
            }

            @Override
            public void connect(Context c) {
                if (mService != null) {
                    return;
                }
                try {
                    // The service object is made with newInstance, not started or bound by the
                    // system, so its onCreate does not run and the class needs a public
                    // no-argument constructor.
                    mService = (DownloaderService) serviceClass.newInstance();
                } catch (Exception e) {
                    throw new IllegalArgumentException(serviceClass + " is not a DownloaderService", e);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mService != null) {
                            client.onServiceConnected(mService.getMessenger());
                        }
                    }
                });
            }

            @Override
            public void disconnect(Context c) {
                mService = null;
            }
        };
    }
}
