/*
 * Holds the SDK's working state and logic behind the public facade. init stores the ids and
 * activity, sets up Facebook, starts network requests for keys, config and payment parameters,
 * wraps the game's login callback in a hook, and builds a Google Games client. Every login entry
 * point gives the hook to a manager. The hook reopens login on any non-success code, logs Facebook
 * registration events once, shows a welcome and then calls the game's callback. pay runs
 * preparePay first, then picks Google Play, a pay-way chooser or a point-balance flow from the
 * "thirdpay" parameter. The point-balance flow fetches the balance and server price before
 * choosing a screen.
 */
package com.rensara.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rensara.sdk.activity.Center;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.basegameutils.BaseGameUtils;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.pay.gp.PayGooglePayActivity;
import com.rensara.sdk.third.fbv4.Fb;
import com.rensara.sdk.widget.FloatViewWelcome;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.math.BigDecimal;
import java.util.Map;

public class EGSDKImpl implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static EGSDKImpl mInstance;
    private Activity mActivity;
    private EGSDK.LoginCallback mLoginCallback;
    /**
     * Wrapper passed to every login request in place of the game's callback. It stays null until
     * init runs.
     */
    private EGSDK.LoginCallback mLoginCallbackHook;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set while a Google sign-in resolution is in progress, so a second failure reconnects instead
     * of starting another resolution.
     */
    private boolean mResolvingConnectionFailure = false;
    private static final String TAG = "EGSDKImpl";
    private static String APPID = null;
    private static String APPKEY = null;
    /**
     * Request code given to the resolution flow and matched again in onActivityResult.
     */
    private static final int RC_SIGN_IN = 9001;
    public String CHANNEL_ID;
    public static EGSDKImpl getInstance() {
        if (mInstance == null)
            mInstance = new EGSDKImpl();
        return mInstance;
    }
    public EGSDK.UserInfo getUserInfo() {
        return EGSDKMgr.getInstance().getUserInfo();
    }

    public void init(Activity act, String appid, String channelid, String appkey) {
        EGUtil.log(TAG, "init  sdk channelId = " + channelid);
        APPID = appid;
        APPKEY = appkey;
        mActivity = act;
        CHANNEL_ID = channelid;
        Fb.getInstance().init(mActivity);
        // Every login result passes through here before the game sees it.
        mLoginCallbackHook = new EGSDK.LoginCallback() {

            @Override
            public void onLoginResult(int code, EGSDK.UserInfo info) {
                // Any non-success code, including cancel and logout, turns auto-login off and
                // reopens login. The game's callback below still receives the original code.
                if (code != EGSDK.CODE_USER_LOGIN_SUCCESS) {
                    EGSDKMgr.getInstance().setAutoLogin(mActivity, false);
                    getInstance().login();
                } else {
                    // Marks that a successful login has happened and turns auto-login on for the
                    // next start.
                    EGPreference.saveString(getInstance().getContext(),EGPreference.EG_SDK_ISFIRST, "nofirst");
                    EGSDKMgr.getInstance().setAutoLogin(mActivity, true);
                    if (info != null) {
                        AppEventsLogger logger = AppEventsLogger
                                .newLogger(mActivity);
                        Bundle parameters = new Bundle();
                        // Type "1" logs a device registration once per app id. Type "2" logs a
                        // Facebook registration once per app id plus longUid, so each Facebook
                        // account is reported once. Storing "no" prevents repeats.
                        if ("1".equals(info.thirdAccountType)) {
                            String isR = EGPreference.readString(mActivity, APPID + EGPreference.EG_SDK_DEVICEREG);
                            if (!isR.equals("no")) {
                                parameters.putString(
                                        "fb_registration_method", "Device");
                                logger.logEvent(
                                        AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION,
                                        parameters);
                                EGPreference.saveString(mActivity,APPID + EGPreference.EG_SDK_DEVICEREG, "no");
                            }
                        } else if ("2".equals(info.thirdAccountType)) {
                            String isR = EGPreference.readString(mActivity, APPID + info.longUid);
                            if (!isR.equals("no")) {
                                parameters.putString(
                                        "fb_registration_method", "Facebook");
                                logger.logEvent(
                                        AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION,
                                        parameters);
                                EGPreference.saveString(mActivity,APPID + info.longUid, "no");
                            }
                        }
                    }
                }

                if (mLoginCallback != null) {
                	// For Facebook logins, copies the last Facebook user's name into
                	// thirdNickName, or sets it to null when no user is cached.
                	if(info!=null && info.thirdAccountType!=null
                			&& info.thirdAccountType.contentEquals("2")) {
                		String str=null;
                		if(Fb.getInstance().mLastUser!=null) {
                			str=Fb.getInstance().mLastUser.Name;
                		}
                		info.thirdNickName=str;
                	}
                    // The welcome is shown before the game is notified, and only when a game
                    // callback has been set.
                    EGSDKMgr.getInstance().showWelcome(code, info);
                    mLoginCallback.onLoginResult(code, info);
                }
            }
        };
        // Three network requests are started at init using the channel and app id just stored.
        NetWorkMgr.getInstance().doGetGoogleKey(CHANNEL_ID,"",APPID,mActivity);
        NetWorkMgr.getInstance().doGetSyncCfg(CHANNEL_ID, "", APPID,mActivity);
        NetWorkMgr.getInstance().initPaymentParams(mActivity);

        // Only built here. Connection happens later through connectGoogle, the achievement calls
        // or the failure handlers.
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();
    }

    public void setLoginCallback(EGSDK.LoginCallback loginCallback) {
        mLoginCallback = loginCallback;
    }

    /**
     * Reports cancel with null info directly to the game, bypassing the hook. So auto-login is
     * left unchanged and login is not reopened.
     */
    public void setUserCancelCallback() {
        if (mLoginCallback != null) {
            mLoginCallback.onLoginResult(EGSDK.CODE_USER_LOGIN_CANCEL, null);
        }
    }


    /**
     * Both fast-login paths use the hook, so they get the same retry, event and welcome handling
     * as login.
     */
    public void loginFastDevice() {
        NetWorkMgr.getInstance().loginFastDeviceInternal(mLoginCallbackHook);
    }

    public void loginFastFb() {
        NetWorkMgr.getInstance().loginFastFbInternal(mLoginCallbackHook);
    }

    public void login() {
        EGSDKMgr.getInstance().login(mLoginCallbackHook);
    }

    /**
     * Logging out reports CODE_USER_LOGOUT through the login hook, which turns off auto-login and
     * opens login again, so the next login needs the user to act.
     */
    public void switchAccount() {
        logOut();
    }

    /**
     * Checks login state with this class's isLogined, which ignores UserInfo.code.
     */
    public void bindingUser(String type, EGSDK.BindindCallback bindindCallback) {
        if (isLogined()) {
            EGSDKMgr.getInstance().checkIsBind(type, bindindCallback);
        } else {
            UiUtil.showToast(mActivity, mActivity.getResources().getString(
                    mActivity.getResources().getIdentifier("eg_string_check_no_login", "string",
                            mActivity.getPackageName())));
        }
    }

    /**
     * Any non-zero result from preparePay ends the payment here. The "thirdpay" parameter defaults
     * to "no". "yes" opens the chooser, "only" uses the point flow, and any other value goes to
     * Google Play.
     */
    public void pay(Map<String, String> info, EGSDK.PayCallback payCallback) {
        int result = EGSDKMgr.getInstance().preparePay(info, payCallback);
        if (result != 0) {
            return;
        }
        Activity mPayActivity = EGSDKImpl.getInstance().getContext();
		String thirdpayvalue = EGUtil.getParam(mPayActivity, "thirdpay", "no");
		if(!"yes".equals(thirdpayvalue)){
			if (!"only".equals(thirdpayvalue)){
				 EGSDKImpl.getInstance().payGG(info, payCallback);
			}else{
				 EGSDK.UserInfo eduserInfo = EGSDKImpl.getInstance().getUserInfo();
				 // A user with no account name is sent to the binding pay-way screen first. A null
				 // UserInfo falls into the point-balance branch.
				 if (eduserInfo != null && eduserInfo.account == null){
					 EGSDKMgr.getInstance().showBandingPayway(info,payCallback);
				 }
				 else{
					 UiUtil.showLoading(mPayActivity, mPayActivity.
							 getResources().getString(mPayActivity.
									 getResources().getIdentifier("eg_string_user_login_loading",
       	                                  "string", mPayActivity.getPackageName())));
					 final Activity activity = mPayActivity;
					 // Fetches the user's point balance first. On success, getServerPrice("only")
					 // compares it with the price. On failure, a toast shows the message for the
					 // error code.
					 NetWorkMgr.getInstance().doRequestEGPoint(
		                    	new NetWorkMgr.EGNetCallBack(){
									@Override
									public void onResult(int operid,
											NetWorkMgr.NetworkResult result) {
		                     	    	UiUtil.dissmissLoading(activity);
		                     	    	if (operid != 0) {
		                               	    UiUtil.showToast(activity, StateCodeUtil.getStringByCode(activity,operid));
		                     	    	} else {
		                     	    		getServerPrice("only");
		                     	    	}
									}
		                    	});
				 }
			}
		}else{
			EGSDKMgr.getInstance().showChoosePayway(info,payCallback);
		}
    }

    /**
     * Needs the Play Store to be installed. The payment activity starts with no extras, so neither
     * info nor payCallback goes into the intent.
     */
    public void payGG(Map<String, String> info, EGSDK.PayCallback payCallback) {
		if (!EGUtil.googleStoreExist(mActivity)) {
			UiUtil.showToast(mActivity, mActivity.getResources().getString(
					mActivity.getResources().getIdentifier("eg_string_install_gg_tip", "string",
                           mActivity.getPackageName())));
			return;
		}
        Intent i = new Intent(mActivity, PayGooglePayActivity.class);
        mActivity.startActivity(i);
    }

    /**
     * Auto-login is turned off after the manager logout, so the next start needs the user to log
     * in.
     */
    public void logOut() {
        
        EGSDKMgr.getInstance().doLogout();
        EGSDKMgr.getInstance().setAutoLogin(mActivity, false);
    }

    /**
     * Checks only the two ids and does not check UserInfo.code, unlike UserInfo.isLogined.
     */
    public boolean isLogined() {
        EGSDK.UserInfo info = EGSDKMgr.getInstance().getUserInfo();
        return info != null && info.longUid != null && info.uid != null;
    }

    public void floatOpenItemUCenter() {

        if (!isLogined()) {
            UiUtil.showToast(mActivity, mActivity.getResources().getString(
                    mActivity.getResources().getIdentifier("eg_string_check_no_login", "string",
                            mActivity.getPackageName())));
        } else {
            Intent intent = new Intent(mActivity, Center.class);
            mActivity.startActivity(intent);
        }

    }

    public void setActivity(Activity act) {
    	Fb.getInstance().setActivity(act);
    }

    public void onCreate(Bundle savedInstanceState) {
    	Fb.getInstance().onCreate(savedInstanceState);
    }
    /**
     * Facebook always sees the result first. RC_SIGN_IN ends the resolution state and reconnects
     * on RESULT_OK, otherwise it shows an error. 5001 is the request code doShowAchievements uses.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Fb.getInstance().onActivityResult(requestCode,resultCode,data);
        switch (requestCode) {
            case RC_SIGN_IN:
                mResolvingConnectionFailure = false;
                if (resultCode == Activity.RESULT_OK) {
                    mGoogleApiClient.connect();
                } else {
                    BaseGameUtils.showActivityResultError(mActivity,
                            requestCode, resultCode, mActivity.getResources().getIdentifier("signin_other_error", "string",
                                    mActivity.getPackageName()));
                }
                break;
            case 5001:
	        	 if (resultCode == 10001) {
	                    // Make sure the GoogleApiClient is disconnected.
	                 mGoogleApiClient.disconnect();
	                }
	             break;
        }
    }
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Fb.getInstance().onSaveInstanceState(savedInstanceState);
    }
    public Activity getContext() {
        return mActivity;
    }
    public String getAppId() {
        return APPID;
    }
    /**
     * Reads the string resource named "fb_appname" by name at runtime from the stored activity.
     */
    public String getAppName() {
    	Activity mActivity =  getInstance().getContext();
        return mActivity.getString(mActivity.getResources().getIdentifier("fb_appname", "string", mActivity.getPackageName()));
    }
    /**
     * Setting mInstance to null makes the next getInstance build a new object with no activity or
     * Google client. APPID and APPKEY are static, so they keep their values.
     */
    public void destroy() {
        FloatViewWelcome.exit();
        EGSDKMgr.getInstance().destroy();
        mInstance = null;
        Fb.getInstance().onDestroy();
    }
    /**
     * On the first failure this tries a resolution that reports back under RC_SIGN_IN. If none can
     * start, the flag is cleared so a later failure tries again.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (mResolvingConnectionFailure) {

            mGoogleApiClient.connect();
        } else {

            mResolvingConnectionFailure = true;
            if (!BaseGameUtils.resolveConnectionFailure(mActivity,
                    mGoogleApiClient, connectionResult,
                    RC_SIGN_IN, "There was an issue with sign-in, please try again later.")) {
                mResolvingConnectionFailure = false;
            }
        }
    }
    @Override
    public void onConnected(Bundle bundle) {

        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionSuspended(int i) {

        // Reconnects straight away after a suspension.
        mGoogleApiClient.connect();
    }
    /**
     * When not connected this only starts a connection. The unlock is not queued, so the caller
     * must call again once connected. A null id is ignored.
     */
    public void achievementUnlock(String achievementId) {
        if (achievementId != null) {
            if (!isSignedIn()) {
                mGoogleApiClient.connect();
            } else {
                Games.Achievements.unlock(mGoogleApiClient, achievementId);
            }
        } else {
            return;
        }
    }
    public boolean isSignedIn() {
        return (mGoogleApiClient != null && mGoogleApiClient.isConnected());
    }
    /**
     * Same connect-first rule as achievementUnlock. The result comes back under request code 5001.
     */
    public void doShowAchievements() {
        if (!isSignedIn()) {
            mGoogleApiClient.connect();
        }else {
        	mActivity.startActivityForResult(
        			Games.Achievements.getAchievementsIntent(mGoogleApiClient),
        			5001);
        }
    }
    public void onStop() {
    }
    public void onStart() {

    }
    
    public void connectGoogle() {
        mGoogleApiClient.connect();
    }
    private void judgePayway() {
        String egpoint = NetWorkMgr.egpoint;
        int payprice = Integer.valueOf(EGSDKMgr.getInstance().mPayInfo.get("price"));
        EGSDKMgr.getInstance().mPayInfo.put("egpoint", ""+payprice);
        if (payprice <= Integer.parseInt(egpoint)) {
             EGSDKMgr.getInstance().showEGPointEnoughPayway();
        }else {
            EGSDKMgr.getInstance().showRechargePayway();
        }
    }
    /**
     * Fetches the server price. On success it goes to whichShowByEgPoint with the same mode. On
     * failure it shows a toast with the message for the error code.
     */
    public void getServerPrice(final String which) {
    	NetWorkMgr.getInstance().dogetPayPrice(new NetWorkMgr.EGNetCallBack() {
             @Override
             public void onResult(int operid,
                 NetWorkMgr.NetworkResult result) {
          	    if (operid != 0) {
          	    	UiUtil.showToast(getContext(), StateCodeUtil.getStringByCode(getContext(),operid));
                } else {
            	   whichShowByEgPoint(which);
                }
             }
         });
	 }

    /**
     * Reads server_price from the shared mPayInfo map and writes the converted points back into it
     * as "egpoint".
     */
    public  void whichShowByEgPoint(String which) {
        double egpoint = 0;
        Map<String, String> info = EGSDKMgr.getInstance().mPayInfo;
        // Converts server_price to points at 100 per unit, rounded as the password screen shows it,
        // for example "1.15" becomes 115.
        BigDecimal baseprice = new BigDecimal(info.get("server_price"));
        egpoint = baseprice.doubleValue();
		egpoint = Math.round(egpoint * 100.0);
		info.put("egpoint", ""+(int)egpoint);
        String userepoint = NetWorkMgr.egpoint;
        // Compares the price with the balance. For example, server_price "2.5" becomes 250 points,
        // and a balance of "300" picks the enough-points screen. A value of "yes" opens dialog
        // fragments. Other values, such as "only" from pay, use the manager screens.
        if (!which.equals("yes")) {
        	if ((int)egpoint <= Integer.parseInt(userepoint)) {
	        	 EGSDKMgr.getInstance().showEGPointEnoughPayway();
	        }else {
	        	 EGSDKMgr.getInstance().showRechargePayway();
	        }
	    }else {
	         if ((int)egpoint <= Integer.parseInt(userepoint)) {
	         	 NewMainDialogActivity.getInstance().createFragmentForDialog("EGPointEnoughPay");
	         }else {
	         	 NewMainDialogActivity.getInstance().createFragmentForDialog("Recharge");
	         }
	     }
    }

}
