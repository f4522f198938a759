package com.google.android.vending.expansion.downloader;

/**
 * Stand-in for the expansion downloader's progress report: bytes done and bytes in all.
 */
public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;

    public DownloadProgressInfo(long overallTotal, long overallProgress) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
    }
}
