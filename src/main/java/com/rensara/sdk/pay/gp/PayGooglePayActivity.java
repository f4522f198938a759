/*
 * Runs as a short-lived screen: onCreate starts the Google Play purchase flow, and the listener
 * maps the billing response to a pay code. A bought purchase is first checked by the server on a
 * worker thread. Every path ends in finishWith, whose flag makes the first call the only report.
 */
package com.rensara.sdk.pay.gp;

import android.os.Bundle;

import com.android.vending.billing.GooglePlayBilling;
import com.rensara.sdk.activity.BaseActivity;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGTurAsyncTask;
import com.rensara.utils.EGUtil;

/**
 * Buys the goods of EGSDKMgr.mPayInfo through Google Play, has the game server check a bought
 * purchase, reports the outcome once through EGSDKMgr.notifyPayFinalResult and closes.
 */
public class PayGooglePayActivity extends BaseActivity {
    private static final String TAG = "PayGooglePayActivity";
    /**
     * Set by the first finishWith call, so the result is reported and the screen finished at most
     * once, whichever thread gets there first.
     */
    private boolean mReported = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads goodsId from the pay info EGSDKMgr holds, so that info must be set before this
        // screen starts.
        String goodsId = EGSDKMgr.getInstance().mPayInfo.get("goodsId");
        EGUtil.log(TAG, "buy " + goodsId);
        GooglePlayBilling.launchPurchaseFlow(this, goodsId, new GooglePlayBilling.OnPurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(int response, String purchaseData, String signature) {
                EGUtil.log(TAG, "purchase finished: " + response);
                if (response == GooglePlayBilling.BILLING_RESPONSE_RESULT_OK) {
                    final Purchase purchase = new Purchase(purchaseData, signature);
                    // The server check is a network call, so it runs on the shared worker pool,
                    // and finishWith then runs on that worker thread.
                    EGTurAsyncTask.runAsyncParallel(new Runnable() {
                        @Override
                        public void run() {
                            boolean delivered = NetWorkMgr.getInstance().handleGGPayByServer(purchase);
                            finishWith(delivered ? EGSDKMgr.CODE_PAY_SUCCESS : EGSDKMgr.CODE_PAY_FAIL);
                        }
                    });
                } else if (response == GooglePlayBilling.BILLING_RESPONSE_RESULT_USER_CANCELED) {
                    finishWith(EGSDKMgr.CODE_PAY_CANCEL);
                } else {
                    finishWith(EGSDKMgr.CODE_PAY_FAIL);
                }
            }
        });
    }

    /**
     * Synchronized because the worker thread and the main thread can both reach this method.
     */
    private synchronized void finishWith(int code) {
        if (mReported) {
            return;
        }
        mReported = true;
        EGSDKMgr.getInstance().notifyPayFinalResult(code);
        finish();
    }
}
