package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

/**
 * Stand-in for the expansion downloader's service, which the app subclasses with its licence
 * key. Before a download the service asks Google Play's licence server whether this copy was
 * bought; that server cannot be reached here, and its stand-in always refuses, so every client
 * that registers is told STATE_FAILED_UNLICENSED and nothing is downloaded.
 */
public abstract class DownloaderService extends Service {
    private static final String TAG = "DownloaderService";

    private int mFlags;
    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS) {
                // The flags only reach the log here; the library's service uses them to allow
                // downloading over cellular.
                mFlags = msg.arg1;
            } else if (msg.what == DownloaderServiceMarshaller.MSG_CLIENT_UPDATED) {
                // The licence server's answer for this app and key: always a refusal.
                Log.i(TAG, "licence check with key " + getPublicKey() + " (flags " + mFlags + "): refused");
                try {
                    msg.replyTo.send(Message.obtain(null, DownloaderClientMarshaller.MSG_STATE_CHANGED,
                            IDownloaderClient.STATE_FAILED_UNLICENSED, 0));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    });

    /**
     * The app's base64 licence key for Google Play.
     */
    public abstract String getPublicKey();

    public Messenger getMessenger() {
        return mMessenger;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }
}
