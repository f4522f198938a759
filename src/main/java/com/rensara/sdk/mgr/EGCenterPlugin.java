/*
 * Gives the JavaScript of a WebView page methods it can call through @JavascriptInterface, each
 * acting on the activity that hosts the page. A recharge result shows a toast. On success in the
 * "center" payment flow, it sends the page back to the first entry of its history and reloads it.
 * Otherwise it fetches the point balance and opens a payment-choice screen using the shared pay
 * info and callback held by EGSDKMgr.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.webkit.JavascriptInterface;

import com.rensara.sdk.activity.Center;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.utils.EGUtil;
import com.rensara.utils.UiUtil;

import java.util.HashMap;

public class EGCenterPlugin {
    private static String TAG = "EGCenterPlugin";
    private Activity mActivity;

    public interface RechargeCallBack {
        public void onRechargeResult(int type);
    }

    public EGCenterPlugin(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * True only when the payment type reported by EGSDKMgr is exactly "center".
     */
    public boolean isInCenter(){
        if("center".equals(EGSDKMgr.getInstance().getPaymentType())){
            return true;
        }
        return false;
    }

    /**
     * Creates the shared pay-info map when it does not yet exist, so the provider id can be stored
     * before any other pay data.
     */
    public void setPaySDKProviderId(String pid){
        if(EGSDKMgr.getInstance().mPayInfo == null){
            EGSDKMgr.getInstance().mPayInfo = new HashMap<String, String>();
        }
        EGSDKMgr.getInstance().mPayInfo.put("PaySDK-ProviderId",pid);
    }

    /**
     * A result code of 0 means success; any other code shows the order-error toast and does
     * nothing else.
     */
    public void resultRecharge(int resultCode) {
        if (0 == resultCode) {
            UiUtil.showToast(mActivity,
                mActivity.getResources().getString(mActivity.getResources().getIdentifier(
                    "eg_new_pay_center_plugin", "string",
                    mActivity.getPackageName())));
            if(isInCenter()){
                if(mActivity instanceof Center) {
                    Center c = ((Center)mActivity);
                    // Goes back through the web history until none is left, so the reload below
                    // shows the first page.
                    while(c.canGoBack()){
                        c.webViewGoBack();
                    }
                    c.webViewReload();
                }
            }else {
                Resources resource = mActivity.getResources();
                UiUtil.showLoading(mActivity, resource.getString(resource.getIdentifier(
                        "eg_string_user_login_loading", "string",
                        mActivity.getPackageName())));
                // The loading dialog stays up until this callback runs. The callback then closes
                // this activity before it opens the next pay screen or shows the error toast,
                // which ends with the result code.
                NetWorkMgr.getInstance().doRequestEGPoint(new NetWorkMgr.EGNetCallBack() {
                    @Override
                    public void onResult(int result_code, NetWorkMgr.NetworkResult res) {
                        EGUtil.log(TAG, res.result);
                        UiUtil.dissmissLoading(mActivity);
                        mActivity.finish();
                        if (0 == result_code) {
                            NetWorkMgr.egpoint = res.result;
                            // Both values are parsed as integers. With a balance of "100" and a
                            // price of "80", 80 <= 100, so the points-enough screen opens; with a
                            // price of "120" the general choose-payway screen opens.
                            int egPoint = Integer.valueOf(res.result);
                            int pricePointCnt = Integer.valueOf(EGSDKMgr.getInstance().mPayInfo.get("egpoint"));
                            if (pricePointCnt <= egPoint) {
                                EGSDKMgr.getInstance().showEGPointEnoughPayway(EGSDKMgr.getInstance().mPayInfo, EGSDKMgr.getInstance().mPayCallback);
                            } else {
                                EGSDKMgr.getInstance().showChoosePayway(EGSDKMgr.getInstance().mPayInfo, EGSDKMgr.getInstance().mPayCallback);
                            }
                        } else {
                            UiUtil.showToast(mActivity, result_code +
                                    mActivity.getResources().getString(mActivity.getResources().getIdentifier("eg_string_pay_err_eg_get_fail", "string", mActivity.getPackageName())));
                        }
                    }
                });
            }
        } else {
            UiUtil.showToast(mActivity, mActivity.getResources().getString(mActivity.getResources().getIdentifier(
                    "eg_string_pay_err_eg_fortume_order", "string",
                    mActivity.getPackageName())));
        }
    }
    
    @JavascriptInterface
    public void SuccessRecharge(int resultCode) {
        resultRecharge(resultCode);
    }

    /**
     * Closes the page first, then logs the user out through the SDK.
     */
    @JavascriptInterface
    public void logout(){
        mActivity.finish();
        EGSDKImpl.getInstance().logOut();
    }
    
    @JavascriptInterface
    public void cancel(){
        mActivity.finish(); 
    }

    @JavascriptInterface
    public void toCopy(String content){
        // The clipboard receives the trimmed text, but the toast shows the text as it was passed
        // in.
        ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(content.trim());
        UiUtil.showToast(mActivity, content +" "+ mActivity.getResources().getString(mActivity.getResources().getIdentifier(
            "eg_ucenter_tocope_success", "string",
            mActivity.getPackageName())));
    }

}
