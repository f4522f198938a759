package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the Crashlytics crash reporter kit: it logs the keys it is given.
 */
public class Crashlytics {
    private static final String TAG = "Crashlytics";

    /**
     * Only logs here; Crashlytics attaches this to crash reports.
     */
    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "setUserIdentifier " + identifier);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, "setString " + key + "=" + value);
    }
}
