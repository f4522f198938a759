package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play services' API client. No Google account is signed in to Play Games on
 * this device unless a test says so with setSignedIn; connecting then succeeds, else it fails with
 * SIGN_IN_REQUIRED and the sign-in screen as the resolution. Callbacks arrive on the main thread.
 */
public class GoogleApiClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.SIGN_IN";
    private static boolean sSignedIn = false;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ConnectionCallbacks mCallbacks;
    private OnConnectionFailedListener mFailedListener;
    private boolean mConnected = false;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /**
     * For tests: whether the device's Play Games account is signed in.
     */
    public static void setSignedIn(boolean signedIn) {
        sSignedIn = signedIn;
    }

    public static class Builder {
        private final GoogleApiClient mClient = new GoogleApiClient();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            // A second call replaces the first here; the real builder keeps every listener added.
            mClient.mCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mClient.mFailedListener = listener;
            return this;
        }

        /**
         * APIs and scopes are ignored here; the real builder requests each one added.
         */
        public Builder addApi(Object api) {
            return this;
        }

        public Builder addScope(Object scope) {
            return this;
        }

        public GoogleApiClient build() {
            return mClient;
        }
    }

    /**
     * Does nothing while connected.
     */
    public void connect() {
        if (mConnected) {
            return;
        }
        if (sSignedIn) {
            mConnected = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallbacks.onConnected(null);
                }
            });
        } else {
            final ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                    new Intent(ACTION_SIGN_IN));
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mFailedListener.onConnectionFailed(result);
                }
            });
        }
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }
}
