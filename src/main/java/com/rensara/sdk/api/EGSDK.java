/*
 * Public entry point for the game. Each method forwards to the EGSDKImpl singleton, so this class
 * keeps no state beyond its own lazily created instance. init has to come first because it stores
 * the activity and ids, builds the login hook and builds the Google client that later calls use.
 * Results come back through the nested callback interfaces using the integer codes declared here,
 * and UserInfo carries the account data. Activity lifecycle events pass straight through, except
 * onPause and onResume, which do nothing.
 */
package com.rensara.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rensara.sdk.mgr.EGSDKLifeCycle;

import java.util.Map;

public class EGSDK implements EGSDKLifeCycle {
    private static final String TAG = "EGSDK";
    /**
     * Created on the first getInstance call and reused after that; destroy resets only the
     * EGSDKImpl instance, not this one.
     */
    private static EGSDK mEGSDK;

    /**
     * Account data filled in by the SDK. code starts at CODE_USER_LOGIN_FAIL, so a new object does
     * not count as logged in until a success code is set.
     */
    public static class UserInfo {
        public String account;
        public String longUid;
        public String uid;
        public String token;
        public boolean isnew = false;
        public boolean silent = false;
        public boolean phonebound = false;
        public boolean emailBound = false;
        public boolean accountBound = false;
        public int code = CODE_USER_LOGIN_FAIL;
        public String thirdUid = null;
        public String thirdAccountType = null;
        public String thirdNickName = null;

        /**
         * Resets the login fields and sets code back to fail, so isLogined returns false
         * afterwards.
         */
        public void clear() {
            account = null;
            longUid = null;
            uid = null;
            token = null;
            isnew = false;
            phonebound = false;
            emailBound = false;
            accountBound = false;
            code = CODE_USER_LOGIN_FAIL;
            thirdAccountType = null;
            thirdUid = null;
        }

        /**
         * True for a logged-in user with no account name. For example, uid "5", longUid "9", code
         * 0 and account "" gives true.
         */
        public boolean needBind() {
            return isLogined() && (account == null || account.length() <= 0);
        }

        /**
         * All three conditions must hold. EGSDKImpl.isLogined checks only uid and longUid and
         * ignores code.
         */
        public boolean isLogined() {
            return uid != null && longUid != null
                    && code == CODE_USER_LOGIN_SUCCESS;
        }
    }

    public static EGSDK getInstance() {
        if (mEGSDK == null) {
            mEGSDK = new EGSDK();
        }
        return mEGSDK;
    }



    /**
     * 初始化SDK
     * @param activity
     * @param game_id  游戏方的ID
     * @param game_key 游戏方的KEY
     * @param game_channel 游戏方的渠道
     * @param info
     */

    public void init(Activity activity, String game_id, String game_key, String game_channel, Bundle info) {
        // The argument order changes here because EGSDKImpl.init takes (activity, id, channel,
        // key). The info bundle then goes to the Facebook onCreate.
        EGSDKImpl.getInstance().init(activity, game_id, game_channel, game_key);
        EGSDKImpl.getInstance().onCreate(info);
    }
    /**
     * 登录接口
     */
    public void login() {
        EGSDKImpl.getInstance().login();
    }

    /**
     * 登录回调,登录成功或者失败,都会返回此处
     * @param mloginCallback
     */
    public void setLoginCallback(LoginCallback mloginCallback) {
        // The internal login hook calls this callback only when it is non-null, so a result that
        // arrives before this is set never reaches the game. The auto-login and event side effects
        // still run.
        EGSDKImpl.getInstance().setLoginCallback(mloginCallback);
    }



    /**
     * 用户切换账户
     */
    public void switchAccount() {
        // Logs out. The logout code then passes through the login hook, which turns auto-login off
        // and opens login again.
        EGSDKImpl.getInstance().switchAccount();
    }

    /**
     * 绑定接口
     *
     * @param type 绑定类型
     * @param bindindCallback
     */
    public void bindingUser(String type, BindindCallback bindindCallback) {
        // Runs only for a logged-in user. Otherwise it shows a toast and never invokes the
        // callback.
        EGSDKImpl.getInstance().bindingUser(type, bindindCallback);
    }

    /**
     * 打开用户中心,可以绑定\切换账户等操作
     */
    public void openUCenter() {
        // Like bindingUser, this shows a not-logged-in toast instead of opening the center when no
        // user is logged in.
        EGSDKImpl.getInstance().floatOpenItemUCenter();
    }

    /**
     * 支付操作
     * @param info
     * @param payCallback
     */
    public void pay(Map<String, String> info, PayCallback payCallback) {
        EGSDKImpl.getInstance().pay(info, payCallback);
    }



    /**
     * 设置当前的游戏Activity
     * @param act
     */
    public void setActivity(Activity act) {
        EGSDKImpl.getInstance().setActivity(act);
    }



    /**
     * 游戏为开启活动对sdk进行开启
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        EGSDKImpl.getInstance().onCreate(savedInstanceState);
    }

    /**
     * Each group starts at 0, so the same number means different things in the pay, login and bind
     * callbacks.
     */
    public static final int CODE_PAY_SUCCESS = 0;
    public static final int CODE_PAY_CANCEL = 1;
    public static final int CODE_PAY_FAIL = 2;

    public static final int CODE_USER_LOGIN_SUCCESS = 0;
    public static final int CODE_USER_LOGIN_CANCEL = 1;
    public static final int CODE_USER_LOGIN_FAIL = 2;
    public static final int CODE_USER_LOGOUT = 3;

    public static final int CODE_BIND_EG_SUCCESS = 0;
    public static final int CODE_BIND_CANCEL = 1;
    public static final int CODE_BIND_FAIL = 2;
    public static final int CODE_BIND_EMAIL_SUCCESS = 3;


    /**
     * 支付回调结果
     */
    public interface PayCallback {
        /**
         * 支付结果回调
         * @param code
         *
         *          0  支付成功
         *          1  支付取消
         *          2  支付失败
         */
        void onPayResult(int code);
    }

    /**
     * 登录结果回调
     */
    public interface LoginCallback {
        /**
         * 登录结果回调
         * @param code
         *
         *          0   登录成功
         *          1   取消登陆
         *          2   登陆失败
         * @param info
         */
        void onLoginResult(int code, UserInfo info);
    }

    /**
     * 绑定结果回调
     */
    public interface BindindCallback {
        /**
         * 绑定结果
         * @param code
         *
         *          0   绑定成功
         *          1   取消绑定
         *          2   绑定失败
         *          3   邮箱绑定成功
         * @param info
         */
        void onBindResult(int code, UserInfo info);
    }

    /**
     * Empty, because EGSDKImpl needs no work on pause or resume.
     */
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
        EGSDKImpl.getInstance().onStop();
    }

    @Override
    public void onStart() {
        EGSDKImpl.getInstance().onStart();
    }

    /**
     * 主动链接google服务器
     */
    public void connectGoogle() {
        // Starts the Google Games connection. The achievement calls below only act once it is
        // connected.
        EGSDKImpl.getInstance().connectGoogle();
    }

    /**
     * <b>CN:</b><br />
     * 当要解锁某Achievement时，调用此方法<br />
     * <b>EN:</b><br />
     * when you need to unlock the achievement,call this function<br />
     * @param achievementId  Achievement key in googleplay console <br />
     * */

    public void achievementUnlock(String achievementId) {
        EGSDKImpl.getInstance().achievementUnlock(achievementId);
    }

    /**
     * <b>CN:</b><br />
     * 显示成就<br />
     * <b>EN:</b><br />
     * display achievements<br />
     * */
    public void doShowAchievements() {
        EGSDKImpl.getInstance().doShowAchievements();
    }

    /**
     * activity的回调
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be forwarded, because Facebook login and Google sign-in resolution both finish
        // inside this callback.
        EGSDKImpl.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * activity的回调
     * @param savedInstanceState
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        EGSDKImpl.getInstance().onSaveInstanceState(savedInstanceState);
    }

    /**
     * activity的回调
     */
    public void destroy() {
        // Clears the implementation singleton. After this, the next call makes a fresh EGSDKImpl
        // with no activity, so init is needed again.
        EGSDKImpl.getInstance().destroy();
    }


}
