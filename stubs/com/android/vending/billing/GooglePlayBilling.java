package com.android.vending.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for Google Play in-app billing. Nobody pays here: a purchase answers that the user
 * cancelled, unless a test has set, with setPurchase, the purchase the user makes next.
 */
public final class GooglePlayBilling {
    private static final String TAG = "GooglePlayBilling";
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private static String sPurchaseData;
    private static String sSignature;

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(int response, String purchaseData, String signature);
    }

    /**
     * For tests: the next purchase is paid, and Google Play answers with this data and signature.
     */
    public static synchronized void setPurchase(String purchaseData, String signature) {
        sPurchaseData = purchaseData;
        sSignature = signature;
    }

    /**
     * Answers on the main thread, as the Play Store's purchase screen would when it closes.
     */
    public static synchronized void launchPurchaseFlow(Activity activity, String sku,
                                                       final OnPurchaseFinishedListener listener) {
        final String data = sPurchaseData;
        final String signature = sSignature;
        sPurchaseData = null;
        sSignature = null;
        Log.i(TAG, "purchase " + sku + (data == null ? ": cancelled" : ": paid"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(data == null ? BILLING_RESPONSE_RESULT_USER_CANCELED
                        : BILLING_RESPONSE_RESULT_OK, data, signature);
            }
        });
    }
}
