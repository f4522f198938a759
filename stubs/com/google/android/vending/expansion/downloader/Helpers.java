package com.google.android.vending.expansion.downloader;

import android.content.Context;

/**
 * Stand-in for the expansion downloader's helpers.
 */
public class Helpers {
    /**
     * "main.<versionCode>.<package>.obb", or "patch.…" for the patch file.
     */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }
}
