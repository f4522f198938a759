package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Fabric, which starts SDK kits such as Crashlytics: it logs the kits it starts.
 */
public class Fabric {
    private static final String TAG = "Fabric";

    public static Fabric with(Context context, Object... kits) {
        for (Object kit : kits) {
            // Kits are only logged, never initialised as Fabric does.
            Log.i(TAG, "with " + kit.getClass().getSimpleName());
        }
        return new Fabric();
    }
}
