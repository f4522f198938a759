package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's start-up.
 */
public class FacebookSdk {
    /**
     * Only logs here, unlike the real SDK, which sets itself up in this call.
     */
    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "sdkInitialize " + context.getPackageName());
    }
}
