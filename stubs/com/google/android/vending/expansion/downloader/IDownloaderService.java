package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Stand-in for the expansion downloader's service side, as the app's client calls it.
 */
public interface IDownloaderService {
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    /**
     * Unlike the library's interface, this one has no pause, continue, abort or status requests.
     */
    void setDownloadFlags(int flags);

    /**
     * Registers the client's messenger; the service answers with its current state.
     */
    void onClientUpdated(Messenger clientMessenger);
}
