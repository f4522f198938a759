package com.google.android.vending;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The app's expansion-file download service, handed to the downloader by OBBDownload.
 */
public class MyDownloaderService extends DownloaderService {
    // The app's Google Play licence key goes here.
    private static final String BASE64_PUBLIC_KEY = "YOUR_LVL_PUBLIC_KEY";

    /**
     * The downloader library asks for the licence key here; the constant is returned as it stands.
     */
    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }
}
