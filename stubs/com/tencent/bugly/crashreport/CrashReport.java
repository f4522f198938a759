package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Bugly crash reporter: it logs its start.
 */
public class CrashReport {
    private static final String TAG = "CrashReport";

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        // isDebug is ignored and no crash handler is installed, unlike Bugly.
        Log.i(TAG, "initCrashReport " + appId);
    }
}
