/*
 * Connects the EGSDK account and payment SDK to the platform layer and passes game reports on to
 * Firebase Analytics, Crashlytics, Fb and the AppsFlyer module. init must run before onCreate,
 * because it sets platformMgr and mFirebaseAnalytics, and the login callback registered in
 * onCreate uses both. Login results are cached in mUid and the two bind flags, and later reports
 * read them. Results go back through PlatformMgr, either by name to the Native module or via
 * callLoginResult and callLogoutResult. Requests to other modules are built as
 * "key=value|key=value" strings.
 */
package com.obdero.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.third.fbv4.Fb;
import com.obdero.platform.api.Module;
import com.obdero.platform.api.Pay;
import com.obdero.platform.api.PlatformMgr;
import com.obdero.platform.api.Request;
import com.obdero.platform.api.User;
import com.obdero.platform.channelutils.ChannelConfig;
import com.obdero.platform.channelutils.PermissionUtil;
import com.obdero.platform.channelutils.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

	public class Mngo extends Module implements User, Pay {
	private static final String TAG = "MngoModule--";

	/**
	 * Null until a login succeeds, and cleared again on login failure, SDK logout and onLogout.
	 * onLogin and the logout branches read it to decide what to report.
	 */
	private String mUid ;
	private PlatformMgr platformMgr;
	/**
	 * Both bind flags come from the SDK's UserInfo, at login and after a successful bind.
	 * onCallBindUser uses them to answer "0" without calling the SDK.
	 */
	private boolean isBindAccount;
	private boolean isBindEmail;
	private FirebaseAnalytics mFirebaseAnalytics;

	public static Module getModule() {
		return new Mngo();
	}

	// initial
	@Override
	public void init (Activity activity) {
		Log.d(TAG, "init");
		super.init(activity);

		Fabric.with(activity, new Crashlytics());

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
		platformMgr = PlatformMgr.getInstance();

	}

	@Override
	public void onCreate(Bundle savedInstanceState){

		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		//sdk
		EGSDK.getInstance().init(mActivity, ChannelConfig.MNGO_APPID, ChannelConfig.MNGO_CLIENT_APPKEY, ChannelConfig.MNGO_CHANNELID, savedInstanceState);
		EGSDK.getInstance().setLoginCallback(new EGSDK.LoginCallback() {
			@Override
			public void onLoginResult(int code, EGSDK.UserInfo userInfo) {
				Log.d(TAG, "handleLoginResult code=" + code);
				switch (code) {
					case EGSDK.CODE_USER_LOGIN_SUCCESS:
						mUid = userInfo.uid;
						isBindAccount = userInfo.accountBound;
						isBindEmail = userInfo.emailBound;
						// The flag is per install, not per uid: after the first success on a
						// device, no other account is reported as a first login. FirstLoginReport
						// reads mUid, so it runs after mUid is set, and the flag is saved only
						// after the report.
						if(isFirstLogin()){
							Log.i(TAG, "isFirstLogin");
							FirstLoginReport();
							SaveLoginInfo();
						}
						platformMgr.callLoginResult(mUid);
						Log.d(TAG,"Login uid="+mUid);
						break;
					case EGSDK.CODE_USER_LOGIN_FAIL:
						Log.i(TAG, "Login failed!");
						mUid = null;
						// mUid is now null, so onLogin starts the SDK login again, and each
						// failure brings the login prompt back.
						onLogin();
						break;
					case EGSDK.CODE_USER_LOGOUT:
						Log.i(TAG, "Logout successful");
						// A logout is reported only when a uid was held.
						if(mUid != null){
							mUid = null;
							platformMgr.callLogoutResult();
						}
						break;
					default:
						// any other result is treated as a cancelled login
						if(mUid == null){
							Log.i(TAG,"Login cancel!");
							platformMgr.callLogoutResult();
						}
						break;
				}
			}
		});
	}

	// login
	@Override
	public void onLogin () {
		Log.d(TAG, "onLogin");
		// A cached uid is reported at once without opening the SDK. Otherwise the SDK login is
		// started on the UI thread.
		if(mUid==null){

			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					EGSDK.getInstance().login();
				}
			});

		}else{
			platformMgr.callLoginResult(mUid);
		}
	}

	// pay
	@Override
	public void onBuy (final Request req) {
		Log.d(TAG, "onBuy");
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String totalMoney = req.get("TotalMoney");
				String goodsId =req.get("GoodsId");
				String goodsName = req.get("GoodsName");
				String roleId = req.get("RoleId");
				String userName = req.get("UserName");
				String serverId = req.get("ServerId");
				Map<String,String> params = new HashMap<String,String>();
				params.put("goodsId", goodsId);
				params.put("goodsName", goodsName);
				params.put("role_id", roleId);
				params.put("server_id", serverId);
				params.put("pay_description", req.get("PayDescription"));

				String notify_url = req.get("NotifyUrl");
				// notify_cp_url is added only when NotifyUrl is non-empty; otherwise the key is
				// left out of params.
				if(!TextUtils.isEmpty(notify_url)) {
					params.put("notify_cp_url", req.get("NotifyUrl"));
				}
				EGSDK.getInstance().pay(params, new EGSDK.PayCallback() {

					@Override
					public void onPayResult(int code) {
						Log.i(TAG,"psy result:"+code);

					}
				});
			}
		});

	}

	// logout
	@Override
	public void onLogout () {
		Log.d(TAG, "onLogout");
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The cached uid and the SDK's auto-login go, so the next Login shows the login screen.
				mUid = null;
				EGSDKMgr.getInstance().setAutoLogin(mActivity, false);
				platformMgr.callLogoutResult();
			}
		});
	}
	// switch account
	@Override
	public void onSwitchAccount () {
		Log.d(TAG, "onSwitchAccount");
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				EGSDK.getInstance().switchAccount();
			}
		});
	}
	@Override
	public void onUserCenter() {
		Log.d(TAG, "onUserCenter");
		EGSDK.getInstance().openUCenter();
	}
	@Override
	public boolean onExit () {
		Log.d(TAG, "onExit");
		return false;
	}

	public String onCallGetPlatformId(Request req) throws PackageManager.NameNotFoundException {
		// Reads the int meta-data mngo_platform_id from the manifest and returns it as a decimal
		// string. Bundle.getInt returns 0 for a missing key, which gives "0".
		return "" + mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("mngo_platform_id");
	}

	public String onCallShareDirect(Request req){
		Log.d(TAG,"onCallShareDirect");
		doDirectShare(req);
		// The share outcome is not in the return value. It arrives later as a FacebookShareResult
		// call to Native.
		return "";
	}
	 private String doDirectShare(Request req){
		 Map<String, String> mReq = req.mReq;
		 Set<String> keys = mReq.keySet();
		 for(String key : keys) {
			 Log.d(TAG,"["+key+"]:"+mReq.get(key));
		 }
		 String desc = req.get("Desc");
		 String title = req.get("Title");
		 String image = req.get("Image");
		 String link = req.get("Link");

		 Log.d(TAG,"FB.publishStory image:" + image);
		 Log.d(TAG,"FB.publishStory title:" + title);
		 Log.d(TAG,"FB.publishStory link:" + link);
		 Log.d(TAG,"FB.publishStory desc:" + desc);

		 Map<String, String> params = new HashMap<String, String>();

		 // Link is sent as Url and Image as ImageUrl. A missing request value is put in as null.
		 params.put("Title", title);
		 params.put("Desc", desc);
		 params.put("Url", link);
		 params.put("ImageUrl", image);

		 Fb.getInstance().feed(params, new Fb.FeedCallback() {

			 @Override
			 public void onFeedResult(int code) {
				 Log.d(TAG,"onFeedResult");
				 // The raw code goes back as "Result=<code>". Only code 0 also triggers
				 // logEvent("share_success").
				 PlatformMgr.call("Native","FacebookShareResult","Result="+code);
				 if(code==0){
					 Fb.getInstance().logEvent("share_success");
				 }

			 }
		 });
		 return "";
	 }
	/**
	 * Returns "0" when the requested Type is already bound, and "1" otherwise, even when a bind is
	 * then started. A bind runs only if NeedBind is exactly "true", and its outcome comes later as
	 * BindUserResult to Native. Example: Type bindEmail, isBindEmail false and NeedBind true
	 * return "1", and Result=0 follows on CODE_BIND_EMAIL_SUCCESS.
	 */
	public String onCallBindUser(Request req){
		Log.d(TAG,"onCallBindUser");
		final String type = req.get("Type");
		String needBindStr = req.get("NeedBind");
		boolean needBindUser = "true".equals(needBindStr);
		if("bindAccount".equals(type) && isBindAccount){
			//已绑定账号
			return "0";
		}else if("bindEmail".equals(type) && isBindEmail){
			//已绑定邮箱
			return "0";
		}else{
			if(needBindUser) {
				EGSDK.getInstance().bindingUser(type, new EGSDK.BindindCallback() {

					@Override
					public void onBindResult(int code, EGSDK.UserInfo userInfo) {
						Log.d(TAG, "BindUserResult："+code);
						// Success needs the code that matches the Type. Any other pairing, such as
						// bindAccount with CODE_BIND_EMAIL_SUCCESS, sends Result=1 and leaves both
						// flags unchanged.
						if ("bindAccount".equals(type) && code == EGSDK.CODE_BIND_EG_SUCCESS) {
							isBindAccount = userInfo.accountBound;
							isBindEmail = userInfo.emailBound;
							PlatformMgr.call("Native", "BindUserResult", "Result=0");
						} else if ("bindEmail".equals(type) && code == EGSDK.CODE_BIND_EMAIL_SUCCESS) {
							isBindAccount = userInfo.accountBound;
							isBindEmail = userInfo.emailBound;
							PlatformMgr.call("Native", "BindUserResult", "Result=0");
						} else {
							PlatformMgr.call("Native", "BindUserResult", "Result=1");
						}
					}
				});
			}
			return "1";
		}
    }

	public String onCallReportInfo(Request req){
		Log.d(TAG,"onCallReportInfo---");
		String roleId = req.get("RoleId");
		String userName = req.get("UserName");
		String serverId = req.get("ServerId");
		String serverName = req.get("ServerName");
		//crashlytics UID ,RoleId
		Crashlytics.setUserIdentifier(mUid);
		Crashlytics.setString("RoleId",roleId);
		Crashlytics.setString("ServerId",serverId);
		if("NewRole".equals(req.get("SendType"))){
			Bundle bundle = new Bundle();
			bundle.putString("item_name", "Create_Role");
			bundle.putString("uid", mUid);
			bundle.putString("roleId",roleId);
			bundle.putString("roleName",userName);
			bundle.putString("serverId",serverId);
			bundle.putString("serverName", serverName);
			mFirebaseAnalytics.logEvent("Create_Role", bundle);
			// EventName=Create_Role is appended last. In AppsFlyer.getReqMap a repeated key keeps
			// its last value, so this one wins over any EventName already in the parameters.
			platformMgr.call("AppsFlyer","ReportEvent",req.getParamsStr()+"|EventName=Create_Role");
		}else  if("LevelUp".equals(req.get("SendType"))){
			int lv = req.getInt("RoleLv",0);
			Fb.getInstance().loggerLevel(lv);
		}
		return "";
	}


	public String onCallEvent(Request req){
		Log.d(TAG,"onCallEvent:"+req.get("EventName"));
		String eventName = req.get("EventName");
		String desc = "";
		// A missing EventDesc becomes an empty string in the Firebase bundle.
		if(req.get("EventDesc") != null){
			desc = req.get("EventDesc");
		}
		// milestone events are also sent to Firebase and Facebook
		if("Game_Loading_Start".equals(eventName) || "New_Hand_Complete".equals(eventName) || "First_EnterMajorCity_Loading_End".equals(eventName)){
			Bundle bundle = new Bundle();
			bundle.putString("eventName", eventName);
			bundle.putString("eventDesc", desc);
			mFirebaseAnalytics.logEvent(eventName, bundle);
			Fb.getInstance().logEvent(eventName);
		}
		// Every event, milestone or not, is forwarded to AppsFlyer with its original parameters.
		platformMgr.call("AppsFlyer","ReportEvent",req.getParamsStr());
		return "";
	}
	
	private void FirstLoginReport(){
		Log.d(TAG,"LoginEventReport");
		//LoginEventReport
		platformMgr.call("AppsFlyer","ReportEvent","EventName=Create_Platform_Uid|mUid="+mUid);
		Bundle bundle = new Bundle();
		bundle.putString("item_name", "Create_Platform_Uid");
		bundle.putString("uid", mUid);
		mFirebaseAnalytics.logEvent("Create_Platform_Uid", bundle);
	}
	
	/**
	 * commit writes synchronously, so the flag is stored before the login callback goes on to
	 * callLoginResult.
	 */
	public void SaveLoginInfo(){
		SharedPreferences preferences = mActivity.getSharedPreferences("LoginInfo", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putBoolean("FirstLogin", false);
		editor.commit();

	}
	//read first login
	public  boolean isFirstLogin(){
		// A missing key reads as true, so a fresh install counts as a first login until
		// SaveLoginInfo runs.
		SharedPreferences preferences = mActivity.getSharedPreferences("LoginInfo", Activity.MODE_PRIVATE);
		return preferences.getBoolean("FirstLogin", true);
	}

 
	public void onCallReportPurchasEvent (final Request req) {
		Log.i(TAG,"PayEventReport");
		// Money is a whole number of hundredths. "123456" becomes "1,234.56", and the commas are
		// removed before parseDouble, which gives 1234.56 for Fb and Firebase.
		String moneyStr = req.get("Money");
		String yuanStr = changeToYuan(moneyStr);
		String currency = req.get("Currency");

		Fb.getInstance().logPurchase(Double.parseDouble(yuanStr.replace(",", "")));
		// AppsFlyer gets the raw parameters rather than yuanStr, and it formats Money again
		// itself.
		platformMgr.call("AppsFlyer", "ReportPurchasEvent", req.getParamsStr());

		Bundle bundle = new Bundle();
		bundle.putDouble("price", Double.parseDouble(yuanStr.replace(",", "")));
		bundle.putString("currency", currency);
		bundle.putString("uid", mUid);
		mFirebaseAnalytics.logEvent("ecommerce_purchase", bundle);
	}
	/**
	 * Same conversion as AppsFlyer.changeToYuan: "7" gives "0.07", and "-1234567" gives
	 * "-12,345.67". moneyStr must be non-empty, because charAt(0) is read first.
	 */
	public String changeToYuan(String moneyStr){
		StringBuffer yuanStr = new StringBuffer();
		int flag = 0;
		if(moneyStr.charAt(0) == '-'){
			moneyStr = moneyStr.substring(1);
			flag = 1;
		}
		if(moneyStr.length() == 1){
			yuanStr.append("0.0").append(moneyStr);
		}else if(moneyStr.length() == 2){
			yuanStr.append("0.").append(moneyStr);
		}else{
			String p1 = moneyStr.substring(0, moneyStr.length() - 2);

			// Digits are appended right to left, with a comma before the 4th, 7th and each later
			// third digit, then the buffer is reversed: p1 "12345" builds "543,21" and then
			// "12,345".
			for (int i = 1; i <= p1.length(); i++) {
				if ((i - 1) % 3 == 0 && i != 1) {
					yuanStr.append(",");
				}
				yuanStr.append(p1.substring(p1.length() - i, p1.length() - i + 1));
			}
			yuanStr.reverse().append(".")
					.append(moneyStr.substring(moneyStr.length() - 2));
		}
		if(flag == 1){
			return "-" + yuanStr.toString();
		}
		return yuanStr.toString();
	}
	public String onCallrequestAudioPermission(Request req){
		if(PermissionUtil.hasSelfPermissions(mActivity, PermissionUtil.permissionRecord_Audio)){
			platformMgr.call("Native","requestAudioPermissionResult","Result=0");
			return "";
		}else{
			// If the permission is not already granted, -1 is sent at once. A later 0 can follow
			// from onRequestPermissionsResult once the user grants it.
			platformMgr.call("Native","requestAudioPermissionResult","Result=-1");
		}
		// The prompt text is looked up by resource name at runtime. getIdentifier returns 0 for an
		// unknown name, and getString(0) then throws Resources.NotFoundException.
		String mes = mActivity.getResources().getString(
				mActivity.getResources().getIdentifier("mngo_string_user_permission_tips_content", "string", mActivity.getPackageName()));
		// Request code 100 must match the case handled in onRequestPermissionsResult.
		PermissionUtil.requestPermissionActivity(mActivity, mes, new String[]{"android.permission.RECORD_AUDIO"}, 100);
		return "";
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 100:
				// A denial sends -1 again, and if the permission is permanently denied, the app
				// settings dialog is shown.
				if(!PermissionUtil.checkRequestResultGranted(permissions,grantResults)){
					platformMgr.call("Native","requestAudioPermissionResult","Result=-1");
					if(PermissionUtil.somePermissionPermanentlyDenied(mActivity, PermissionUtil.permissionRecord_Audio)){
						PermissionUtil.showAppSettingsDialog(mActivity);
					}
				}else{
					platformMgr.call("Native","requestAudioPermissionResult","Result=0");
				}
				break;
		}
	}

	public String onCallgetSignMd5(Request req)
	{
		return Utils.getSingInfo(mActivity, mActivity.getPackageName(), "MD5");
	}

	public String onCallgetCountry(Request request) {
		// The country code of the configuration's primary locale, which can be an empty string.
		return mActivity.getResources().getConfiguration().locale.getCountry();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		EGSDK.getInstance().onSaveInstanceState(outState);
	}
	
	/**
	 * Like the other lifecycle hooks here, it calls super first and then the EGSDK hook of the
	 * same name.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		EGSDK.getInstance().destroy();
	}
	@Override
	public void onStop() {
		super.onStop();
		EGSDK.getInstance().onStop();
	}
	@Override
	public void onStart() {
		super.onStart();
		EGSDK.getInstance().onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		EGSDK.getInstance().onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
		EGSDK.getInstance().onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		EGSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	
}
