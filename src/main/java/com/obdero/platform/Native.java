/*
 * Passes platform results to Unity by calling UnitySendMessage on the callUnityFromAndroid method
 * of the GameRoot object. Each message is "Act=<name>", followed by "|key=value" parameters where
 * there are any. init only stores the Activity in mActivity and does not call super.init.
 */
package com.obdero.platform;

import android.app.Activity;
import android.util.Log;

import com.obdero.platform.api.Module;
import com.obdero.platform.api.Request;
import com.obdero.platform.api.Util;
import com.unity3d.player.UnityPlayer;

public class Native extends Module {
	private static final String TAG = "NativeMock";

	@Override
	public void init (Activity activity) {
		mActivity = activity;
	}

	public String onCallLoginResult (Request req) {
		Log.d(TAG, "onCallLoginResult:" + req.get("Uid"));
		String uid = req.get("Uid");
		// A null or empty Uid shows a toast and sends nothing to Unity.
		if (uid == null || uid.length() <= 0) {
			Util.showToast(mActivity, "登录Uid无效,请稍后重试");
		} else {
			UnityPlayer.UnitySendMessage("GameRoot", "callUnityFromAndroid", "Act=LoginResult|Uid="+uid);
		}
		return "";
	}

	public String onCallLogoutResult (Request req) {
		Log.d(TAG, "onCallLogoutResult");
		UnityPlayer.UnitySendMessage("GameRoot", "callUnityFromAndroid", "Act=LogoutResult");
		return "";
	}

	/**
	 * 跨平台退出
	 */
	public String onCallExitResult (Request req) {
		Log.d(TAG, "onCallExitResult");
		UnityPlayer.UnitySendMessage("GameRoot", "callUnityFromAndroid", "Act=ExitResult");
		return "";
	}

	public String onCallShareSuccess(Request req) {
		Log.d(TAG, "onCallShareSuccess");
		UnityPlayer.UnitySendMessage("GameRoot", "callUnityFromAndroid", "Act=ShareSuccess");
		return "";
	}

	@Override
	public String onCall (Request req) {
		Log.d(TAG, "onCall:" + req.getAction());
		// The action name goes in front of the raw parameters: action BindUserResult with
		// "Result=0" sends "Act=BindUserResult|Result=0".
		UnityPlayer.UnitySendMessage("GameRoot", "callUnityFromAndroid", "Act="+req.getAction()+"|"+req.getParamsStr());
		return "";
	}
}
