/*
 * Coordinates the SDK's login, payment and binding flows. It opens NewMainDialogActivity with an
 * "Action" extra that names the screen, and keeps the caller's callbacks until results come back.
 * One lazily created instance holds the current login, pay and bind callbacks, the pay parameters
 * and the user info. Calls such as login, preparePay and checkIsBind replace the stored callback,
 * so only the latest caller hears later results. Login reads the auto-login flag and the last
 * login type from preferences to choose between a silent re-login and a UI screen. Results go back
 * through notifyLoginDone, notifyPayFinalResult and notifyBindFinalResult.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PermissionUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.Map;

public class EGSDKMgr {

    /**
     * Created on the first getInstance call and never reset here; destroy only clears the user
     * info.
     */
    private static EGSDKMgr mInstance = null;

    /**
     * Cleared by showLoginView, doLogout and destroy; getUserInfo returns it as it stands.
     */
    public EGSDK.UserInfo mUserInfo;
    /**
     * Set by preparePay to the caller's map before the map is validated.
     */
    public Map<String, String> mPayInfo;

    /**
     * Set by preparePay; notifyPayFinalResult delivers pay codes through it and does nothing while
     * it is null.
     */
    public EGSDK.PayCallback mPayCallback;
    /**
     * Set by checkIsBind; notifyBindFinalResult reports through it.
     */
    public EGSDK.BindindCallback mBindCallback;


    /**
     * Set by login, showLoginView and the entry-screen branch of showLoginEntryView;
     * notifyLoginDone and doLogout deliver to it and drop the result when it is null.
     */
    private EGSDK.LoginCallback mLoginCallback;

    private static String TAG = "EGSDKMgr";
    /**
     * Login codes passed to LoginCallback.onLoginResult. The pay and bind groups below reuse 0 to
     * 2, so the meaning of a code depends on which callback receives it.
     */
    public static final int CODE_LOGIN_SUCCESS = 0;//用户登录成功
    public static final int CODE_LOGIN_CANCEL = 1;//取消登录（用户取消操作）
    public static final int CODE_LOGIN_FAIL = 2;//登录失败
    public static final int CODE_LOGOUT = 3;//登出

    public static final int CODE_PAY_SUCCESS = 0;//用户支付成功
    public static final int CODE_PAY_CANCEL = 1;//用户取消支付
    public static final int CODE_PAY_FAIL = 2;//支付失败

    public static final int CODE_BIND_EG_SUCCESS = 0; //绑定eg账号成功
    public static final int CODE_BIND_CANCEL = 1;//用户取消绑定eg账号
    public static final int CODE_BIND_FAIL = 2; //绑定eg账号失败
    public static final int CODE_BIND_EMAIL_SUCCESS = 3; //绑定邮箱成功

    /**
     * Codes for order and payment errors reported by the EG server.
     */
    public static final int ORDER_TYPE_ERROR = 4000;//EG服务器订单查询时订单类型传值错误
    public static final int NO_SUCH_ORDER = 4001;//不存在的订单号
    public static final int ORDER_STATUS_ERROR = 4002;//订单状态错误
    public static final int EG_NOT_ENOUGH = 4003;//EG点不足
    public static final int STATUS_CHANGE_ERROR = 4004;//订单状态修改失败
    public static final int ADD_EG_POINT_ERROR = 4005;//增加EG点失败
    public static final int UNSURPPORTED_CURRENCY = 4006;//不支持的币种
    public static final int CHECK_SIGN_ERROR = 4007;//服务端加密校验失败
    public static final int NO_SUCH_APPINFO = 4008;//EG服务器通过appId找不到appinfo信息（服务接入验证时返回4008,请检查appId）
    public static final int GOOGLE_VERIFY_ERROR = 4010;//google订单校验失败。检查参数signature 和 billing例子
    public static final int GOODS_PAY_FAIL = 4012;//购买商品失败
    public static final int NO_SUCH_RECORD = 4015;//不存在的支付记录
    public static final int PRICE_ERROR = 4016;//价格传值错误
    public static final int GOODS_PRICE_NOT_SET = 4017;//商品价格未设置
    public static final int GOODS_PRICE_NOT_EQUALS = 4018;//商品价格不一致

    /**
     * OPERATOR_SUCCESS is also 0, the same value as the login, pay and bind success codes;
     * checkAndEnsureGGPayInfo returns it when all pay fields are present.
     */
    public static final int OPERATOR_SUCCESS = 0;//操作成功
    public static final int SIGN_ERROR = 3001;//校验错误
    public static final int ACCESSTOKEN_ERROR = 3000;//accessToken校验错误
    public static final int NETWORK_ERROR = -3;
    public static final int PARAM_ERROR = -2;//参数错误
    public static final int SERVER_ERROR = -1;//连接eg服务器异常

    public static final int PHONE_CODE_ERROR_WIFI = 30001;//wifi下短信验证码错误
    public static final int REGISTER_PHONENUM_REPEAT_ERROR = 30002;//手机号码已绑定

    public static final int LONGIN_PARAM_ERROR = 20001; //登陆传参错误

    public static final int USER_NO_EXISTS_ERROR = 2002;//用户不存在错误
    public static final int ALEADY_EXISTED = 2003;//用户已存在（绑定）
    public static final int USERNAME_ALEADY_EXISTED = 2004;//用户名已存在
    public static final int PHONENUM_ALEADY_EXISTED = 2005;//手机号已存在
    public static final int EMAIL_ALEADY_EXISTED = 2006;//邮箱已存在
    public static final int PASSWORD_ERROR = 2007;//密码错误
    public static final int USER_TYPE_ERROR = 2008;//用户类型错误
    public static final int NOT_BIND_EGACCOUNT = 2010;//游客尚未绑定EG账号
    public static final int ALREADY_BINDED = 2009;//已绑定EG账号
    public static final int BIND_KEY_ERROR = 2011;//绑定密钥错误
    public static final int BIND_CODE_ERROR = 2012; //绑定验证码错误
    public static final int BIND_CODE_EXPIRY = 2013; //绑定验证码过期
    public static final int NOT_BIND_PHONENUMBER = 2014; //请先绑定手机号
    public static final int PHONE_NUMBER_ERROR = 2015; //手机号有误
    public static final int NOT_BIND_EMAIL = 2016;//游客尚未绑定Email
    public static final int EMAIL_ERRRO = 2017;//邮箱有误
    public static final int PHONE_LOGIN_LOCK_NATIONAL_CODE = 2018; //该地区暂未支持手机和邮箱注册、登陆

    public static final int PHONE_CODE_ERROR = 6001;//短信验证码错误
    public static final int SEND_PHONE_CODE_ERROR = 6002;//短信验证码发送失败
    public static final int CODE_TYPE_ERROR = 6003; //验证码类型错误
    public static final int SEND_CODE_OVER_LIMIT = 6005;//短信验证码发送次数超限

    public static final int INTERFACE_IS_NOT_ALLOW =7001;//接口不允许
    public static final int APPID_EMPTY_ERROR = 7002;//应用id为空
    public static final int PLATFORMID_EMPTY_ERROR = 7003;//应用对应渠道为空

    public static final int CACHE_ERROR = 5001;//EG服务器无可用缓存查询

    protected static final int PAY_PROVIDER_FORTUMO = 10001;
    protected static final int PAY_PROVIDER_MOL = 10003;
    protected static final int PAY_PROVIDER_UPAY = 10013;
    protected static final int PAY_PROVIDER_BLUEPAY = 10005;
    protected static final int PAY_PROVIDER_MYCARD = 10015;
    protected static final int PAY_PROVIDER_MIMOPAY = 10010;

    /**
     * Starts empty; only setPaymentType changes it.
     */
    private String paymentType = "";

    /**
     * Lazily creates the shared instance; every later call returns that same object.
     */
    public static EGSDKMgr getInstance(){
        if(mInstance == null){
            mInstance = new EGSDKMgr();
        }
        return mInstance;
    }

    /**
     * Each show method below starts NewMainDialogActivity from EGSDKImpl's current activity. The
     * Action string is the only thing that tells these calls apart, so its spelling decides which
     * screen is requested.
     */
    public void showChoosePayway(Map<String, String> paramMap, EGSDK.PayCallback payCallback) {
        Activity activity = EGSDKImpl.getInstance().getContext();
        Intent intent = new Intent(activity,NewMainDialogActivity.class);
        intent.putExtra("Action","GooglePay");
        activity.startActivity(intent);
    }

    public void showEGPointEnoughPayway(Map<String, String> paramMap, EGSDK.PayCallback payCallback) {
        Activity activity = EGSDKImpl.getInstance().getContext();
        Intent intent = new Intent(activity,NewMainDialogActivity.class);
        intent.putExtra("Action","EGPointEnoughPay");
        activity.startActivity(intent);

    }

    /**
     * Sends the same Action as the two-argument overload above.
     */
    public void showEGPointEnoughPayway() {
        Activity activity = EGSDKImpl.getInstance().getContext();
        Intent intent = new Intent(activity,NewMainDialogActivity.class);
        intent.putExtra("Action","EGPointEnoughPay");
        activity.startActivity(intent);
    }

    public void showBandingPayway(Map<String, String> paramMap, EGSDK.PayCallback payCallback) {
        Activity activity = EGSDKImpl.getInstance().getContext();
        Intent intent = new Intent(activity,NewMainDialogActivity.class);
        intent.putExtra("Action","Banding");
        activity.startActivity(intent);
    }

    public void showRechargePayway() {
        Activity activity = EGSDKImpl.getInstance().getContext();
        Intent intent = new Intent(activity,NewMainDialogActivity.class);
        intent.putExtra("Action","Recharge");
        activity.startActivity(intent);
    }

    public void showBindEGAccount() {
        Activity activity = EGSDKImpl.getInstance().getContext();
        Intent intent = new Intent(activity,NewMainDialogActivity.class);
        intent.putExtra("Action","BindAccount");
        activity.startActivity(intent);
    }

    public void showBindEmail() {
        Activity activity = EGSDKImpl.getInstance().getContext();
        Intent intent = new Intent(activity,NewMainDialogActivity.class);
        intent.putExtra("Action","BindEmail");
        activity.startActivity(intent);
    }

    /**
     * With the "thirdpay" parameter missing (default "no") or set to anything but "yes", back
     * simply finishes the given activity. Otherwise the running NewMainDialogActivity instance,
     * which must already exist, swaps in the "GooglePay" screen.
     */
    public void showPayviewByBack(Activity context){
        if(!EGUtil.getParam(context,"thirdpay","no").equals("yes")) {
            context.finish();
        }else {
            NewMainDialogActivity activity = NewMainDialogActivity.getInstance();
            activity.createFragmentForDialog("GooglePay");
        }
    }

    /**
     * Auto-login is stored as an int under EG_PREF_LOGIN_DIRECTLY; only 1 means on, and a missing
     * value reads as 0 (off).
     */
    public boolean isAutoLogin(){
        return EGPreference.readInt(EGSDKImpl.getInstance().getContext(),
                EGPreference.EG_PREF_LOGIN_DIRECTLY, 0) == 1;
    }

    public void setAutoLogin(Context ctx, boolean auto){

        EGUtil.log(TAG,"setAutoLogin " + auto);

        // true is stored as 1 and false as 0, matching the == 1 check in isAutoLogin.
        EGPreference.saveInt(ctx,EGPreference.EG_PREF_LOGIN_DIRECTLY,auto?1:0);

    }

    /**
     * Returns 0 when nothing was saved, which login treats the same as an account login.
     */
    public int getLastLoginType(){
        return EGPreference.readInt(EGSDKImpl.getInstance().getContext(),
                EGPreference.EG_PREF_LOGIN_TYPE,0);
    }

    public void showLoginView(EGSDK.LoginCallback loginCallback){
        mLoginCallback = loginCallback;
        mUserInfo = null;
        // Switches auto-login off, so a later login() opens a screen instead of silently
        // re-logging in until a successful account login turns it back on.
        EGSDKMgr.getInstance().setAutoLogin(EGSDKImpl.getInstance().getContext(), false);

        Activity activity = EGSDKImpl.getInstance().getContext();
        Intent intent = new Intent(activity,NewMainDialogActivity.class);
        intent.putExtra("Action","Login");
        activity.startActivity(intent);
    }

    public void showLoginEntryView(EGSDK.LoginCallback loginCallback){
        // The entry screen is shown unless EG_SDK_ISFIRST reads "nofirst"; in that case the call
        // goes to showLoginView, which stores the callback itself.
        if(!EGPreference.readString(EGSDKImpl.getInstance().getContext(),EGPreference.EG_SDK_ISFIRST).equals("nofirst")) {
            mLoginCallback = loginCallback;
            Activity activity = EGSDKImpl.getInstance().getContext();
            Intent intent = new Intent(activity, NewMainDialogActivity.class);
            intent.putExtra("Action", "Loginentry");
            activity.startActivity(intent);
        }else {
            showLoginView(loginCallback);
        }
    }

    public void notifyLoginDone(int code,EGSDK.UserInfo userInfo){
        EGUtil.log(TAG, "notifyLoginDone code = " + code);

        // With no stored callback the result is only logged.
        if(mLoginCallback != null){
            mLoginCallback.onLoginResult(code,userInfo);
        }
    }

    public void login(EGSDK.LoginCallback loginCallback){
        EGUtil.log(TAG, "login");

        mLoginCallback = loginCallback;

        Activity activity = EGSDKImpl.getInstance().getContext();
        // check 必要权限
        if(!PermissionUtils.hasPermissions(activity, PermissionUtils.MUST_PERMISSIONS)) {
            // Without all required permissions the flow always falls back to the entry screen,
            // even when auto-login is on.
            showLoginEntryView(loginCallback);
            return;
        }

        // 上次登录方式：0 账号，1 设备快速登录，2 Facebook
        if(isAutoLogin()){
            // Type 0 re-logs in silently with the saved default account's credentials.
            if(getLastLoginType() == 0){
                AccountMgr.Account acc = AccountMgr.getInstance(EGSDKImpl.getInstance().getContext()).getDefault();
                if(acc == null){
                    // Auto login is switched off when no default account exists, and the entry
                    // screen is shown instead.
                    EGSDKMgr.getInstance().setAutoLogin(EGSDKImpl.getInstance().getContext(), false);
                    showLoginEntryView(loginCallback);
                    return;
                }else{
                    // Only CODE_LOGIN_SUCCESS keeps auto-login on; any other code turns it off, so
                    // a failed silent login is not retried on the next call.
                    NetWorkMgr.getInstance().doLogin(acc.account, acc.new_pwd, acc.old_pwd, acc.type, new EGSDK.LoginCallback() {
                        @Override
                        public void onLoginResult(int code, EGSDK.UserInfo userInfo) {
                            if(code == CODE_LOGIN_SUCCESS){
                                EGSDKMgr.getInstance().setAutoLogin(EGSDKImpl.getInstance().getContext(), true);
                            }
                            else{
                                EGSDKMgr.getInstance().setAutoLogin(EGSDKImpl.getInstance().getContext(), false);
                            }

                            // A wrong password also deletes the saved default password, so the
                            // same stale value is not sent again; the code is then still reported
                            // to the callback.
                            if(code == PASSWORD_ERROR){
                                AccountMgr.getInstance(EGSDKImpl.getInstance().getContext()).delDefaultPwd();
                            }
                            notifyLoginDone(code, userInfo);
                        }
                    });
                }
            }else if(getLastLoginType() == 1){
                // Type 1 is handed to EGSDKImpl's fast device login; the callback stays stored in
                // mLoginCallback.
                EGSDKImpl.getInstance().loginFastDevice();
            }
            else if(getLastLoginType() == 2){
                // The loading indicator is dismissed before the Facebook login starts.
                UiUtil.dissmissLoading(activity);
                EGSDKImpl.getInstance().loginFastFb();
            }
            else{
                // Any other stored type, for example 3 written by other code, falls back to the
                // entry screen.
                showLoginEntryView(loginCallback);
            }
        }else{
            // With auto-login off, having no saved accounts leads to the entry screen; with at
            // least one saved account the Login screen opens directly.
            if(AccountMgr.getInstance(EGSDKImpl.getInstance().getContext()).getAccCnt() <= 0){
                showLoginEntryView(loginCallback);
            }else{
                showLoginView(loginCallback);
            }
        }
    }

    public void doLogout(){
        // Clears the user info first, then reports CODE_LOGOUT with a null user to the login
        // callback.
        mUserInfo = null;
        if(mLoginCallback != null){
            mLoginCallback.onLoginResult(CODE_LOGOUT,null);
        }
    }

    public void destroy(){
        // Only the user info is cleared; the stored callbacks and the payment type remain.
        mUserInfo = null;
    }

    public void showWelcome(int code, EGSDK.UserInfo userInfo) {
        // Only a successful login shows a toast. The name comes from account, else thirdNickName,
        // else the localized guest string.
        if(code == CODE_LOGIN_SUCCESS){

            String name = null;
            Activity activity = EGSDKImpl.getInstance().getContext();
            if(userInfo.account != null){
                name = userInfo.account;
            }
            else if(userInfo.thirdNickName != null){
                name = userInfo.thirdNickName;
            }
            else{
                // String resources are looked up by name at runtime, so these names must exist in
                // the host app's resources.
                int guest_stirng_id = activity.getResources().getIdentifier("eg_string_user_guest","string", activity.getPackageName());
                name = activity.getString(guest_stirng_id);
            }

            int key_new_string_id = activity.getResources().getIdentifier("eg_string_welcome_new","string",activity.getPackageName());
            int key_back_string_id = activity.getResources().getIdentifier("eg_string_welcome_back","string",activity.getPackageName());

            String register = "";
            // Unbound accounts get the guest suggestion appended on a new line. For account "abc"
            // with isnew true and accountBound false, the toast reads "abc , " + welcome-new text
            // + " \n " + suggestion.
            if(!userInfo.accountBound){
                int for_guest_id = activity.getResources().getIdentifier("eg_string_user_guest_suggest","string", activity.getPackageName());
                register = " \n " + activity.getString(for_guest_id);
            }
            UiUtil.showToast(activity, name +" , " + activity.getResources().getString(userInfo.isnew ? key_new_string_id:key_back_string_id) + register);

        }
    }

    public void setLastLoginType(int type){
        // Only types 0, 1 and 2 are stored; for example, 3 or -1 returns and leaves the saved type
        // unchanged.
        if(type < 0 || type > 2){
            return;
        }

        EGPreference.saveInt(EGSDKImpl.getInstance().getContext(),
                EGPreference.EG_PREF_LOGIN_TYPE, type);
    }

    /**
     * 邮箱注册和帐号登陆完成
     */
    public void onUiLoginDone(int code, EGSDK.UserInfo userInfo) {
        EGUtil.log(TAG, "onUiLoginDone");
        notifyLoginDone(code, userInfo);
    }

    // 调起支付前检查必要参数
    public int preparePay(Map<String, String> paramMap, EGSDK.PayCallback payCallback){
        // The map and callback are stored before validation, so a failure is delivered through
        // this same callback. A failure code is also returned: 0 when valid, CODE_PAY_FAIL (2)
        // otherwise.
        mPayInfo = paramMap;
        mPayCallback = payCallback;
        int retCode = checkAndEnsureGGPayInfo(mPayInfo);

        if(retCode!=0){
            notifyPayFinalResult(retCode);
        }

        return retCode;
    }


    /**
     * 支付结果最终回调
     */
    public void notifyPayFinalResult(int retCode){
        EGUtil.log(TAG, "notifyPayFinalResult:" + retCode);
        // With no pay callback the result is only logged.
        if(mPayCallback != null){
            mPayCallback.onPayResult(retCode);
        }
    }

    /**
     * 支持googleplay支付必要信息检查
     * @return 如果必要信息有空值，则返回支付失败
     */
    private int checkAndEnsureGGPayInfo(Map<String, String> paramMap){
        // Five keys are required: goodsId, goodsName, role_id, server_id and pay_description. If
        // any is absent or empty, for example pay_description set to "", the result is
        // CODE_PAY_FAIL.
        String goodsIdString = paramMap.get("goodsId");
        String goodsNameString = paramMap.get("goodsName");

        String roleIdString = paramMap.get("role_id");
        String serverIdString = paramMap.get("server_id");

        String descString = paramMap.get("pay_description");

        // 必要参数
        if(TextUtils.isEmpty(descString)|| TextUtils.isEmpty(serverIdString)
                || TextUtils.isEmpty(roleIdString)
                || TextUtils.isEmpty(goodsNameString)
                || TextUtils.isEmpty(goodsIdString)){
            return CODE_PAY_FAIL;
        }

        return OPERATOR_SUCCESS;
    }

    public EGSDK.UserInfo getUserInfo(){
        return mUserInfo;
    }

    public void setPaymentType(String type){
        paymentType = type;
    }

    public String getPaymentType(){
        return paymentType;
    }

    public void checkIsBind(String type, EGSDK.BindindCallback bindCallback){
        // The bind callback is replaced before the check, so every outcome below reports to this
        // caller.
        mBindCallback = bindCallback;
        final EGSDK.UserInfo info = EGSDKImpl.getInstance().getUserInfo();
        final Activity context = EGSDKImpl.getInstance().getContext();
        // The account branch runs when type is a suffix of "bindAccount", such as "bindAccount" or
        // "Account"; any other type goes to the server email check.
        if("bindAccount".endsWith(type)){
            // An unbound account opens the binding screen. An already bound account is reported at
            // once with OPERATOR_SUCCESS and the current user info.
            if(!info.accountBound){
                EGSDKMgr.getInstance().showBindEGAccount();
            }else{
                notifyBindFinalResult(OPERATOR_SUCCESS,info);
            }
        }else{
                // Asks the server about email binding. NOT_BIND_EMAIL opens the email screen, and
                // NOT_BIND_EGACCOUNT shows a toast and opens account binding first. Other failure
                // codes are only shown as a toast from StateCodeUtil, and the callback is not
                // called.
                NetWorkMgr.getInstance().doGetBindEmail(new NetWorkMgr.EGNetCallBack() {
                    @Override
                    public void onResult(int code, NetWorkMgr.NetworkResult result) {
                        if(code == OPERATOR_SUCCESS){
                            // Sets emailBound on the UserInfo object returned by EGSDKImpl, then
                            // reports CODE_BIND_EMAIL_SUCCESS (3).
                            info.emailBound = true;
                            notifyBindFinalResult(CODE_BIND_EMAIL_SUCCESS,info);
                        }else if(code == NOT_BIND_EMAIL){
                            EGSDKMgr.getInstance().showBindEmail();
                        }else if(code == NOT_BIND_EGACCOUNT){
                            UiUtil.showToast(context, context.getResources().getString(context.getResources().getIdentifier("eg_new_account_binding_email_no_acc","string", context.getPackageName()))) ;
                            EGSDKMgr.getInstance().showBindEGAccount();
                        }else{
                            UiUtil.showToast(context, StateCodeUtil.getStringByCode(context,code));
                        }
                    }
                });
        }
    }



    /**
     *  绑定完成
     */
    public void notifyBindFinalResult(int retCode,EGSDK.UserInfo bindResult){
        EGUtil.log(TAG, "notifyBindFinalResult:" + retCode);
        // With no bind callback the result is only logged.
        if(mBindCallback != null){
            mBindCallback.onBindResult(retCode,bindResult);
        }
    }

    private void checkBindEmail(EGSDK.UserInfo our,Activity activity, int code){
        // The email screen opens only when the account is bound and the email is not. An unbound
        // account gets a toast and the account binding screen. When both are bound, nothing
        // happens.
        if(!our.emailBound && our.accountBound){
            EGSDKMgr.getInstance().showBindEmail();
        }else{
            if(!our.accountBound){
                UiUtil.showToast(activity,activity.getResources().getString(activity.getResources().getIdentifier("eg_new_account_binding_email_no_acc","string", activity.getPackageName()))) ;
                EGSDKMgr.getInstance().showBindEGAccount();
            }
        }
    }
}
