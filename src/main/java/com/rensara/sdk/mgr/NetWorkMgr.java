/*
 * Builds signed HTTP requests to the game's account and payment server and returns the parsed
 * replies to callers. Most methods gather values from the EGSDKImpl singleton (app id, CHANNEL_ID,
 * device id, the current user's uid and token) and from their own arguments into a map. They add a
 * "sign" entry that EGUtil.getMd5Sign computes over the map as filled so far, and send it with
 * EGHttpUtil from a task started by EGTurAsyncTask.runAsyncParallel. EGParserJson turns the reply
 * into a NetworkResult or an EGSDK.UserInfo, which reaches an EGNetCallBack or EGSDK.LoginCallback
 * from inside that task. Some calls also write shared state: login and register set EGSDKMgr's
 * mUserInfo, the balance query sets the static egpoint, and the price query writes into EGSDKMgr's
 * mPayInfo map. handleGGPayByServer and initPaymentParams do their work on the caller's thread
 * instead.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.pay.gp.GGPay;
import com.rensara.sdk.pay.gp.Purchase;
import com.rensara.sdk.third.fbv4.Fb;
import com.rensara.utils.EGHttpUtil;
import com.rensara.utils.EGParserJson;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGTurAsyncTask;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PayConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 网络管理类
 *
 */
public class NetWorkMgr {
	/**
	 * Creates the instance on first call and returns the same one afterwards; the class has no
	 * instance fields, so all its state lives in statics and in the EGSDKImpl and EGSDKMgr
	 * singletons.
	 */
	public static NetWorkMgr getInstance() {
		if (mInstance == null) {
			mInstance = new NetWorkMgr();
		}
		return mInstance;
	}

	/**
	 * Reply holder filled by the EGParserJson methods. code starts as NETWORK_ERROR, so a result
	 * that no parser updated reports a network failure. result carries the reply's text payload,
	 * such as an order id, balance or price, depending on which parser filled it.
	 */
	public static class NetworkResult {
		public int code = EGSDKMgr.NETWORK_ERROR;
		public String result;

		/**
		 * Marks the reply as a server failure and sets result to the second message in reasons.
		 */
		public void serverErr() {
			code = EGSDKMgr.SERVER_ERROR;
			result = reasons[1];

		}

		/**
		 * Marks the reply as a network failure and sets result to the first message in reasons.
		 */
		public void networkErr() {
			code = EGSDKMgr.NETWORK_ERROR;
			result = reasons[0];

		}
	}

	/**
	 * Every call in this class passes result.code as the first argument, so code always equals
	 * result.code.
	 */
	public interface EGNetCallBack {
		void onResult(int code, NetworkResult result);
	}

	private static String TAG = "NetWorkMgr";
	// 设备登录类型 1
	private static String DeviceLogin = "1";
	// FB登录类型 2
	private static String FBLogin = "2";
	/**
	 * Index 0 is used by networkErr and index 1 by serverErr; reordering the array swaps the two
	 * messages.
	 */
	private static String reasons[] = { "please check your network",
			"server is error" };
	/**
	 * Latest EG point balance returned by doRequestEGPoint with code 0; it stays "-100" until such
	 * a reply arrives.
	 */
	public static String egpoint = "-100";
	private static NetWorkMgr mInstance;

	// 创建订单请求支付
	public void doRequestRechargeOrderId(final String total_money,
			final String currency, final String eg_point_count,
			final EGNetCallBack callback) {
		// Asks the pay server to create a recharge order. The request runs on a parallel async
		// task, and the callback fires only when parserGetOrderId returns a non-null result.
		EGUtil.log(TAG, "doRequestRechargeOrderId ......");
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				Activity context = EGSDKImpl.getInstance().getContext();
				EGSDK.UserInfo mUserInfo = EGSDKImpl.getInstance().getUserInfo();
				// mPayInfo must already hold "PaySDK-ProviderId"; a missing key puts a null value
				// into the request map.
				Map<String, String> mPayInfo = EGSDKMgr.getInstance().mPayInfo;

				Map<String, String> request_params = new HashMap<String, String>();
				// Requires a logged-in user, because getUserInfo() is dereferenced without a
				// check.
				request_params.put("uid", mUserInfo.longUid);
				request_params.put("access_token", mUserInfo.token);
				request_params.put("pay_platform_id",
						mPayInfo.get("PaySDK-ProviderId"));
				// 三个参数都不为空时才附带金额信息
				if (total_money != null && currency != null
						&& eg_point_count != null) {
					request_params.put("total_money", total_money);
					request_params.put("currency", currency);
					request_params.put("eg_point_count", eg_point_count);
				}

				request_params.put("app_id", EGSDKImpl.getInstance()
						.getAppId());

				request_params.put("app_name", EGSDKImpl.getInstance()
						.getAppName());
				request_params.put("app_platform_id",
						EGSDKImpl.getInstance().CHANNEL_ID);
				request_params.put("pay_phone_type", "android");

				request_params.put("pay_phone_pattern", EGUtil.getLocalInfo());

				request_params.put("device_id", EGUtil.getDeviceId(context));

				// The signature covers only the entries already in the map, so any new parameter
				// must be put before this line or it goes out unsigned.
				request_params
						.put("sign", EGUtil.getMd5Sign(request_params));

				String url = "http://api.gameserver.example:8093/gamepaysdk/pay/sdk/recharge_order/create";
				// doPost is called synchronously here, so this task's thread waits for the reply.
				String data = EGHttpUtil.doPost(url, request_params, "UTF-8");

				EGUtil.log(TAG, "doRequestRechargeOrderId " + url + " " + data);

				NetworkResult result = EGParserJson.parserGetOrderId(data);
				// If the parser returns null, the caller is never notified.
				if (callback != null && result != null) {
					callback.onResult(result.code, result);
				}
			}
		});
	}

	// 获取egPoint 余额
	public void doRequestEGPoint(final EGNetCallBack callback) {
		EGUtil.log(TAG, "doRequestRechargeOrderId ......");
		// Queries the EG point balance with a GET request. The signed parameters are encoded by
		// getRequestData and appended to the URL.
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				EGSDKImpl mSDKImpl = EGSDKImpl.getInstance();
				Map<String, String> params = new HashMap<String, String>();
				params.put("platform_id", mSDKImpl.CHANNEL_ID);
				params.put("device_id", EGUtil.getDeviceId(mSDKImpl
						.getContext()));
				params.put("app_id", mSDKImpl.getAppId());
				params.put("uid", mSDKImpl.getUserInfo().longUid);
				params.put("access_token",
						mSDKImpl.getUserInfo().token);
				params.put("sign", EGUtil.getMd5Sign(params));
				String url = "http://api.gameserver.example:8093/gamepaysdk/pay/sdk/get_egpoint";
				url += EGHttpUtil.getRequestData("GET", params, "UTF-8");
				String data = EGHttpUtil.get(url);
				EGUtil.log(TAG, "doRequestEGPoint " + url + " " + data);
				NetworkResult result = EGParserJson.parserGetResult(data);

				// Only a successful reply (code 0) replaces egpoint. A failed query keeps the
				// previous balance, which is "-100" if no query has succeeded yet.
				if (result != null && result.code == 0) {
					egpoint = result.result;
				}

				if (callback != null && result != null) {
					callback.onResult(result.code, result);
				}
			}
		});

	}

	// 支付获取订单号
	public void doGetPurchaseOrderId(final String order_type,
			final EGNetCallBack callback) {
		// Creates a purchase order for the goods described in EGSDKMgr's mPayInfo. The caller
		// chooses order_type, and the reply goes through parserGetOrderId just like a recharge
		// order.
		EGUtil.log(TAG, "doGetPurchaseOrderId ......");
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				EGSDKImpl mSDKImpl = EGSDKImpl.getInstance();
				EGSDK.UserInfo mUserInfo = EGSDKImpl.getInstance().getUserInfo();
				Map<String, String> mPayInfo = EGSDKMgr.getInstance().mPayInfo;
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", mUserInfo.longUid);
				params.put("cp_uid", mUserInfo.uid);
				params.put("device_id", EGUtil.getDeviceId(mSDKImpl
						.getContext()));
				params.put("order_type", order_type);
				// Reads "role_id", "goodsId", "pay_description", "server_id" and "notify_cp_url"
				// from mPayInfo, so the caller must fill that map before this call. Note that the
				// map key "goodsId" is sent under the name "goods_id".
				params.put("role_id", mPayInfo.get("role_id"));
				params.put("goods_id", mPayInfo.get("goodsId"));
				// 目前默认为1
				params.put("goods_count", "1");
				params.put("app_id", mSDKImpl.getAppId());
				params.put("app_platform_id", mSDKImpl.CHANNEL_ID);
				// The value includes a trailing space, and it is part of the signed data, so
				// editing it changes the signature that the server checks.
				params.put("os", "android ");
				params.put("phone_model", EGUtil.getLocalInfo());

				params.put("pay_description", mPayInfo.get("pay_description"));
				params.put("server_id", mPayInfo.get("server_id"));
				params.put("notify_cp_url", mPayInfo.get("notify_cp_url"));

				params.put("sign", EGUtil.getMd5Sign(params));
				String url = "http://api.gameserver.example:8093/gamepaysdk/purchase_order/create";
				String data = EGHttpUtil.doPost(url, params, "UTF-8");
				EGUtil.log(TAG, "doGetPurchaseOrderId " + url + " " + data);

				NetworkResult result = EGParserJson.parserGetOrderId(data);
				if (callback != null && result != null) {
					callback.onResult(result.code, result);
				}
			}
		});

	}

	// 使用EGP 完成兑换交易
	public void doResumeEGPoint(final String orderId, final String pwd,
			final EGNetCallBack callback) {
		// Pays the order named by orderId with EG points, authorised by pwd and the user's access
		// token. The reply is parsed with parserPostJson.
		EGUtil.log(TAG, "doResumeEGPoint ...... orderId = " + orderId);
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				EGSDKImpl mSDKImpl = EGSDKImpl.getInstance();
				EGSDK.UserInfo mUserInfo = EGSDKImpl.getInstance().getUserInfo();
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", mUserInfo.longUid);
				params.put("device_id", EGUtil.getDeviceId(mSDKImpl
						.getContext()));
				params.put("order_id", orderId);
				// The password is sent exactly as passed in; this method does no hashing.
				params.put("password", pwd);
				params.put("app_id", mSDKImpl.getAppId());
				params.put("platform_id", mSDKImpl.CHANNEL_ID);

				params.put("access_token",
						mSDKImpl.getUserInfo().token);

				params.put("sign", EGUtil.getMd5Sign(params));
				String url = "http://api.gameserver.example:8093/gamepaysdk/pay/sdk/purchase_order/eg_pay";
				String data = EGHttpUtil.doPost(url, params, "UTF-8");
				EGUtil.log(TAG, "doResumeEGPoint " + url + " " + data);
				NetworkResult result = EGParserJson.parserPostJson(data);
				if (callback != null && result != null) {
					callback.onResult(result.code, result);
				}
			}
		});
	}

	/*
	 * 手机修改密码
	 */
	public void doPhoneChgPwd(final String md5Pwd, final String phoneNumber,
			final String yzmNumber, final EGNetCallBack callback) {
		// Resets a password using a phone number and a verification code. It reads no uid or
		// token, so no logged-in user is needed.
		EGUtil.log(TAG, "doPhoneChgPwd phoneNumber = " + phoneNumber);
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				EGSDKImpl ins = EGSDKImpl.getInstance();
				Map<String, String> params = new HashMap<String, String>();
				params.put("phonenum", phoneNumber);
				params.put("code", yzmNumber);
				params.put("new_password", md5Pwd);
				params.put("device_id", EGUtil.getDeviceId(ins.getContext()));
				params.put("app_id", ins.getAppId());
				params.put("platform_id", ins.CHANNEL_ID);
				params.put("sign", EGUtil.getMd5Sign(params));
				String url = "http://api.gameserver.example:8093/gameusersdk/user/phonenum_reset_password";
				String data = EGHttpUtil.doPost(url, params, "UTF-8");
				EGUtil.log(TAG, "doPhoneChgPwd " + url + " " + data);
				NetworkResult result = EGParserJson.parserPostJson(data);
				if (callback != null && result != null) {
					callback.onResult(result.code, result);
				}
			}
		});
	}

	// 同步配置
	public void doGetSyncCfg(final String platform_id, final String imei,
			final String appId, final Activity mActivity) {
		// Sends the app's configuration parameters to the server and passes the reply straight to
		// parserSyncCfg with the activity; there is no callback. Every id comes from the arguments
		// rather than EGSDKImpl, and the device id is whatever the caller passes as imei.
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				// 通知服务器
				Map<String, String> params = new HashMap<String, String>();
				params.put("app_id", appId);
				params.put("platform_id", platform_id);
				params.put("version", "1");
				params.put("os", "android");
				params.put("device_id", imei);

				params.put("sign", EGUtil.getMd5Sign(params));
				String url = "http://api.gameserver.example:8093/gameusersdk/param/confirm";
				String data = EGHttpUtil.doPost(url, params, "UTF-8");
				EGUtil.log(TAG, "syncCfg " + url + " " + data);
				EGParserJson.parserSyncCfg(data, mActivity);
			}
		});
	}

	// 获取谷歌公钥
	public void doGetGoogleKey(final String platform_id,
			final String deviceid, final String appId, final Activity mActivity) {
		// Fetches the Google key with a signed GET request and hands the JSON to
		// parserGoogleKeyJson along with the activity; nothing is returned to the caller.
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				// 通知服务器
				Map<String, String> params = new HashMap<String, String>();
				params.put("platform_id", platform_id);
				params.put("device_id", deviceid);
				params.put("app_id", appId);

				params.put("sign", EGUtil.getMd5Sign(params));
				String url = "http://api.gameserver.example:8093/gamepaysdk/pay/sdk/google_key/get";
				url += EGHttpUtil.getRequestData("GET", params, "UTF-8");
				String json = EGHttpUtil.get(url);
				EGUtil.log(TAG, "syncGetKey " + url + " GoogleKey json " + json);
				EGParserJson.parserGoogleKeyJson(json, mActivity);
			}
		});
	}

	/*
	 * 快速注册
	 */

	public void doFastRegister(final String third_uid,
			final String third_type, final String third_name,
			final String third_password, final boolean silent,
			final EGSDK.LoginCallback callback) {
		// Logs in, or registers on first use, with a third-party identity: either the device id
		// (type "1") or a Facebook token (type "2"). The third-party fields are copied onto the
		// parsed user before the callback.
		EGUtil.log(TAG, "doFastRegister third_uid=" + third_uid
				+ " third_type=" + third_type + " third_name=" + third_name);
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				EGSDKImpl mSDKImpl = EGSDKImpl.getInstance();
				Map<String, String> params = new HashMap<String, String>();

				params.put("third_uid", third_uid);
				params.put("third_type", third_type);

				params.put("third_name", third_name);
				params.put("third_password", third_password);

				params.put("device_id", EGUtil.getDeviceId(mSDKImpl
						.getContext()));
				params.put("app_id", mSDKImpl.getAppId());

				params.put("platform_id", mSDKImpl.CHANNEL_ID);
				params.put("os", "android");
				params.put("phone_pattern", "android");
				params.put("phone_model", EGUtil.getLocalInfo());
				params.put("sign", EGUtil.getMd5Sign(params));

				String url = "http://api.gameserver.example:8093/gameusersdk/user/fast_login";
				String data = EGHttpUtil.doPost(url, params, "UTF-8");
				EGUtil.log(TAG, "doFastRegister " + url + " " + data);
				// parserFastRegister's result is dereferenced without a check, so this path relies
				// on that parser always returning an object.
				EGSDK.UserInfo msUserInfo = EGParserJson.parserFastRegister(data);
				msUserInfo.thirdUid = third_uid;
				msUserInfo.thirdAccountType = third_type;
				msUserInfo.silent = silent;

				// A silent login never touches EGSDKMgr's current user. A non-silent one stores
				// the parsed user whatever its code, unlike doRegister and doLogin, which store it
				// only when the code is 0.
				if (!silent) {
					EGSDKMgr.getInstance().mUserInfo = msUserInfo;
				}

				if (callback != null) {
					callback.onLoginResult(msUserInfo.code, msUserInfo);
				}
			}
		});
	}

	/**
	 * Checks a verification code against a phone number, with type passed through unchanged. The
	 * phone key here is "phone_num", while doSendYZM uses "phone_number" and doPhoneChgPwd uses
	 * "phonenum"; these must match what each endpoint expects, so don't unify them.
	 */
	public void doCheckYZM(final String phoneS, final String yzmNumber,
			final String type, final EGNetCallBack callback) {
		EGUtil.log(TAG, "doCheckYZM phoneS = " + phoneS);
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				EGSDKImpl mSDKImpl = EGSDKImpl.getInstance();
				Map<String, String> params = new HashMap<String, String>();
				params.put("phone_num", phoneS);
				params.put("code", yzmNumber);
				params.put("type", type);
				params.put("device_id", EGUtil.getDeviceId(mSDKImpl
						.getContext()));
				params.put("app_id", mSDKImpl.getAppId());
				params.put("platform_id", mSDKImpl.CHANNEL_ID);
				params.put("sign", EGUtil.getMd5Sign(params));
				String url = "http://api.gameserver.example:8093/gameusersdk/user/check_code";
				String data = EGHttpUtil.doPost(url, params, "UTF-8");
				EGUtil.log(TAG, "doCheckYZM " + url + " " + data);
				NetworkResult result = EGParserJson.parserPostJson(data);
				if (callback != null && result != null) {
					callback.onResult(result.code, result);
				}
			}
		});
	}

	/**
	 * Asks the server to send a verification code for the account and phone; type is passed
	 * through unchanged and the reply is parsed with parserPostJson.
	 */
	public void doSendYZM(final String account, final String phone,
			final String type, final EGNetCallBack callback) {
		EGUtil.log(TAG, "doSendYZM account = " + account + " phone=" + phone);
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				EGSDKImpl mSDKImpl = EGSDKImpl.getInstance();
				Map<String, String> params = new HashMap<String, String>();
				params.put("phone_number", phone);
				params.put("type", type);
				params.put("username", account);
				params.put("device_id", EGUtil.getDeviceId(mSDKImpl
						.getContext()));
				params.put("app_id", mSDKImpl.getAppId());
				params.put("platform_id", mSDKImpl.CHANNEL_ID);
				params.put("sign", EGUtil.getMd5Sign(params));
				String url = "http://api.gameserver.example:8093/gameusersdk/code/get_code";
				String data = EGHttpUtil.doPost(url, params, "UTF-8");
				EGUtil.log(TAG, "doSendYZM " + url + " " + data);
				NetworkResult result = EGParserJson.parserPostJson(data);
				if (callback != null && result != null) {
					callback.onResult(result.code, result);
				}
			}
		});
	}

	/**
	 * Requests a password reset by email for the given account; it reads no uid or token.
	 */
	public void doChgPwdByEmail(final String account, final String email,
			final EGNetCallBack callback) {
		EGUtil.log(TAG, "doChgPwdByEmail account = " + account + " email="
				+ email);
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				EGSDKImpl mSDKImpl = EGSDKImpl.getInstance();
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", account);
				params.put("email", email);
				params.put("device_id", EGUtil.getDeviceId(mSDKImpl
						.getContext()));
				params.put("app_id", mSDKImpl.getAppId());
				params.put("platform_id", mSDKImpl.CHANNEL_ID);
				params.put("sign", EGUtil.getMd5Sign(params));
				String url = "http://api.gameserver.example:8093/gameusersdk/user/email_reset_password";
				String data = EGHttpUtil.doPost(url, params, "UTF-8");
				EGUtil.log(TAG, "doChgPwdByEmail " + url + " " + data);
				NetworkResult result = EGParserJson.parserPostJson(data);
				if (callback != null && result != null) {
					callback.onResult(result.code, result);
				}
			}
		});
	}

	/**
	 * Registers a username and password account. The parsed user becomes EGSDKMgr's current user
	 * only when the code is 0; any other code clears it to null, so a failed registration also
	 * drops a previously logged-in user.
	 */
	public void doRegister(final String username, final String password,
			final EGSDK.LoginCallback callback) {
		EGUtil.log(TAG, "doRegister .....");
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				EGSDKImpl mSDKImpl = EGSDKImpl.getInstance();
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", username);
				params.put("password", password);
				params.put("os", "android");
				params.put("phone_pattern", "android");
				params.put("platform_id", mSDKImpl.CHANNEL_ID);
				params.put("device_id", EGUtil.getDeviceId(mSDKImpl
						.getContext()));
				params.put("app_id", mSDKImpl.getAppId());
				params.put("phone_model", EGUtil.getLocalInfo());
				params.put("sign", EGUtil.getMd5Sign(params));
				String url = "http://api.gameserver.example:8093/gameusersdk/user/regist";
				String data = EGHttpUtil.doPost(url, params, "UTF-8");
				EGUtil.log(TAG, "doRegister " + url + " " + data);
				EGSDK.UserInfo msUserInfo = EGParserJson.parserRegJson(data);
				EGSDKMgr.getInstance().mUserInfo = (msUserInfo.code == 0) ? msUserInfo
						: null;
				if (callback != null) {
					callback.onLoginResult(msUserInfo.code, msUserInfo);
				}
			}
		});
	}

	/**
	 * Logs in with a login name, sending both new_pwd and old_pwd together with a caller-chosen
	 * type. Current-user handling matches doRegister: stored on code 0, cleared otherwise.
	 */
	public void doLogin(final String username, final String new_pwd,
			final String old_pwd, final String type,
			final EGSDK.LoginCallback callback) {
		EGUtil.log(TAG, "doLogin .....");
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				EGSDKImpl mSDKImpl = EGSDKImpl.getInstance();
				Map<String, String> params = new HashMap<String, String>();
				params.put("login_name", username);
				params.put("password", new_pwd);
				params.put("old_password", old_pwd);
				params.put("os", "android");
				params.put("phone_pattern", "android");
				params.put("platform_id", mSDKImpl.CHANNEL_ID);
				params.put("type", type);
				params.put("device_id", EGUtil.getDeviceId(mSDKImpl
						.getContext()));
				params.put("app_id", mSDKImpl.getAppId());
				params.put("phone_model", EGUtil.getLocalInfo());
				params.put("sign", EGUtil.getMd5Sign(params));
				String url = "http://api.gameserver.example:8093/gameusersdk/user/login";
				String data = EGHttpUtil.doPost(url, params, "UTF-8");
				EGUtil.log(TAG, "doLogin " + url + " " + data);

				EGSDK.UserInfo msUserInfo = EGParserJson.parserLoginJson(data);
				// Forces silent to false, because a login through this path is always a visible
				// login.
				msUserInfo.silent = false;
				EGSDKMgr.getInstance().mUserInfo = (msUserInfo.code == 0) ? msUserInfo
						: null;
				if (callback != null) {
					callback.onLoginResult(msUserInfo.code, msUserInfo);
				}
			}
		});
	}

	/**
	 * Device-based fast login. It resolves a device id on the caller's thread, then hands off to
	 * doFastRegister, which runs asynchronously. callback must be non-null, since the failure path
	 * calls it without a check.
	 */
	public void loginFastDeviceInternal(final EGSDK.LoginCallback callback) {
		// Clears the current user first, so a failure anywhere below leaves no user logged in.
		EGSDKMgr.getInstance().mUserInfo = null;
		EGSDKImpl mSDKImpl = EGSDKImpl.getInstance();
		Activity context = mSDKImpl.getContext();
		// Device ids are cached in preferences; the code treats "" as "not cached yet", so
		// readString must return non-null here.
		String deviceId = EGPreference.readString(mSDKImpl.getContext(),
				EGPreference.EG_SDK_DEVICEID);
		// The id is read again only when the cache is empty or holds the "CannotGetDeviceId"
		// marker. The new value is saved even if it still contains the marker, so the next call
		// tries again.
		if (deviceId.equals("") || deviceId.contains("CannotGetDeviceId")) {
			deviceId = EGUtil.getDeviceId(context);
			EGPreference.saveString(mSDKImpl.getContext(),
					EGPreference.EG_SDK_DEVICEID, deviceId);
		}
		// If no usable id can be obtained, the callback fires right away on the caller's thread
		// with CODE_USER_LOGIN_FAIL and a null user.
		if (deviceId == null || deviceId.contains("CannotGetDeviceId")) {
			callback.onLoginResult(EGSDK.CODE_USER_LOGIN_FAIL, null);
			return;
		}
		// The device id acts as the third-party uid, no name is sent, the password is the MD5 of
		// the device id, and the login is non-silent.
		doFastRegister(deviceId, DeviceLogin, null, EGUtil.md5(deviceId), false,
				callback);
	}

	/**
	 * Facebook-based fast login. It clears the current user, logs in through Fb, and on success
	 * registers the Facebook token through doFastRegister. Every failure reaches tmpLoginCallback
	 * as CODE_USER_LOGIN_FAIL with a null user.
	 */
	public void loginFastFbInternal(final EGSDK.LoginCallback tmpLoginCallback) {
		EGSDKMgr.getInstance().mUserInfo = null;
		Fb.getInstance().login(false, new Fb.LoginCallback() {
			@Override
			public void onLoginResult(Fb.FbUserInfo mFbUserInfo, int result) {
				EGUtil.log(TAG, "loginFb result:" + result);
				// Success needs a result of 0, a user object, and a non-empty token from the
				// static getBtoken(); a null or empty token counts as a failure.
				if (result == 0 && mFbUserInfo != null
						&& Fb.FbUserInfo.getBtoken() != null
						&& Fb.FbUserInfo.getBtoken().length() > 0) {
					String btoken = Fb.FbUserInfo.getBtoken();
					// The token acts as the third-party uid and its MD5 as the password, with the
					// Facebook name as third_name.
					doFastRegister(btoken, FBLogin, Fb.FbUserInfo.Name,
							EGUtil.md5(btoken), false, tmpLoginCallback);
				} else {
					tmpLoginCallback.onLoginResult(EGSDK.CODE_USER_LOGIN_FAIL, null);
				}
			}
		});
	}

	/**
	 * Loads "rensara.properties" from the app's assets and copies its payment keys into
	 * PayConfig's static fields, on the caller's thread. A key missing from the file sets its
	 * field to null.
	 */
	public void initPaymentParams(Activity activity) {
		EGUtil.log(TAG, "init payment params ...");
		try {
			InputStream inputStream = activity.getAssets().open(
					"rensara.properties");
			Properties properties = new Properties();
			// This line and open() are the only steps that throw IOException. Since every
			// assignment comes after them, a read failure leaves all PayConfig fields unchanged
			// and only logs.
			properties.load(inputStream);

			PayConfig.FORTUMO_SERVER_ID = (String) properties
					.get("FORTUMO_SERVER_ID");
			PayConfig.FORTUMO_INAPP_SECRET = (String) properties
					.get("FORTUMO_INAPP_SECRET");

			PayConfig.MOLSecret_Key = (String) properties.get("MOLSecret_Key");

			PayConfig.MOLApplication_Code = (String) properties
					.get("MOLApplication_Code");

			PayConfig.MIMOPAY_merchantCode = (String) properties
					.get("MIMOPAY_merchantCode");
			PayConfig.MIMOPAY_secretKeyStaging = (String) properties
					.get("MIMOPAY_secretKeyStaging");

			PayConfig.MIMOPAY_secretKeyGateway = (String) properties
					.get("MIMOPAY_secretKeyGateway");

			PayConfig.cm_guid = (String) properties.get("cm_guid");

			PayConfig.cm_secretKey = (String) properties.get("cm_secretKey");

			PayConfig.upay_key = (String) properties.get("upay_key");

			PayConfig.upay_secret = (String) properties.get("upay_secret");

			PayConfig.upay_channelkey = (String) properties
					.get("upay_channelkey");

			PayConfig.mycard_KEY = (String) properties.get("mycard_KEY");
			PayConfig.mycard_FacserviceID = (String) properties
					.get("mycard_FacserviceID");

			EGUtil.log(TAG, "init payment params success");
		} catch (IOException e) {
			e.printStackTrace();
			EGUtil.log(TAG, "init payment params fail");
		}
	}

	/**
	 * Binds a username and password to the account that is currently logged in, which is
	 * identified by its uid and access token. The reply is parsed with parserPostJson.
	 */
	public void doBindingRegister(final String username,
			final String password, final EGNetCallBack callback) {
		EGUtil.log(TAG, "doBindingRegister .....");
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				EGSDKImpl mSDKImpl = EGSDKImpl.getInstance();
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", username);
				params.put("password", password);
				params.put("uid", mSDKImpl.getUserInfo().longUid);
				params.put("access_token",
						mSDKImpl.getUserInfo().token);

				params.put("platform_id", mSDKImpl.CHANNEL_ID);
				params.put("os", "android");
				params.put("phone_pattern", "android");
				params.put("device_id", EGUtil.getDeviceId(mSDKImpl
						.getContext()));
				params.put("app_id", mSDKImpl.getAppId());
				params.put("phone_model", EGUtil.getLocalInfo());
				params.put("sign", EGUtil.getMd5Sign(params));
				String url = "http://api.gameserver.example:8093/gameusersdk/user/regist_bind";
				String data = EGHttpUtil.doPost(url, params, "UTF-8");
				EGUtil.log(TAG, "doBindingRegister " + url + " " + data);
				NetworkResult result = EGParserJson.parserPostJson(data);
				if (callback != null) {
					callback.onResult(result.code, result);
				}
			}
		});
	}

	/**
	 * Sends a Google Play purchase (its original JSON and signature) to the server's notify URL,
	 * blocking the calling thread until the reply comes, and returns parserGGJson's verdict. It
	 * must not be called on the Android main thread, where network access is refused.
	 */
	public boolean handleGGPayByServer(final Purchase purchase) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("signed_data", purchase.getOriginalJson());
		params.put("google_signature", purchase.getSignature());
		params.put("app_id", EGSDKImpl.getInstance().getAppId());
		params.put("uid",
				EGSDKImpl.getInstance().getUserInfo().longUid);
		params.put("access_token",
				EGSDKImpl.getInstance().getUserInfo().token);
		params.put(
				"device_id",
				EGUtil.getDeviceId(EGSDKImpl.getInstance()
						.getContext()));
		params.put("platform_id",
				EGSDKImpl.getInstance().CHANNEL_ID);
		params.put("sign", EGUtil.getMd5Sign(params));
		String url = GGPay.EG_GGPAY_NOTIFY_URL;
		String data = EGHttpUtil.doPost(url, params, "UTF-8");
		EGUtil.log(TAG, "handleGGPayByServer ......>>> " + url + " ---->"
				+ data);
		return EGParserJson.parserGGJson(data);

	}

	/**
	 * Binds an email to the current user's uid; only uid and email are signed, and no access token
	 * is sent.
	 */
	public void doBindingEmail(final String email, final EGNetCallBack callback) {
		EGUtil.log(TAG, "doBindingEmail .....");
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				EGSDKImpl mSDKImpl = EGSDKImpl.getInstance();
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", mSDKImpl.getUserInfo().longUid);
				params.put("email", email);
				params.put("sign", EGUtil.getMd5Sign(params));

				String url = "http://api.gameserver.example:8093/gameusersdk/email/bind";
				String data = EGHttpUtil.doPost(url, params, "UTF-8");
				EGUtil.log(TAG, "doBindingEmail " + url + " " + data);
				NetworkResult result = EGParserJson.parserPostJson(data);
				if (callback != null && result != null) {
					callback.onResult(result.code, result);
				}
			}
		});
	}

	/**
	 * Fetches the email bound to the current uid with a signed GET request and parses it with
	 * parserGetResult.
	 */
	public void doGetBindEmail(final EGNetCallBack callback) {
		EGUtil.log(TAG, "doGetBindEmail .....");
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				EGSDKImpl mSDKImpl = EGSDKImpl.getInstance();
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", mSDKImpl.getUserInfo().longUid);
				params.put("sign", EGUtil.getMd5Sign(params));

				String url = "http://api.gameserver.example:8093/gameusersdk/email/get";

				String data = EGHttpUtil.get(url
						+ EGHttpUtil.getRequestData("GET", params, "UTF-8"));
				EGUtil.log(TAG, "doGetBindEmail " + url + " " + data);
				NetworkResult result = EGParserJson.parserGetResult(data);
				if (callback != null) {
					callback.onResult(result.code, result);
				}
			}
		});
	}

	/**
	 * Fetches the server-side price of mPayInfo's "goodsId". A successful reply is stored back
	 * into that shared map as "server_price".
	 */
	public void dogetPayPrice(final EGNetCallBack callBack) {
		EGUtil.log(TAG, "dogetPayPrice.........");
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				Map<String, String> payinfo = EGSDKMgr.getInstance().mPayInfo;
				Map<String, String> params = new HashMap<String, String>();
				// The request key is "good_id", not "goods_id" as in doGetPurchaseOrderId; each
				// must match its own endpoint.
				params.put("good_id", payinfo.get("goodsId"));
				params.put("sign", EGUtil.getMd5Sign(params));

				String url = "http://api.gameserver.example:8093/gamepaysdk/pay/sdk/good/price";

				String data = EGHttpUtil.get(url
						+ EGHttpUtil.getRequestData("GET", params, "UTF-8"));
				EGUtil.log(TAG, "dogetPayPrice  " + url + data);
				NetworkResult result = EGParserJson.parserGetResult(data);

				// Only a successful reply (code 0) writes the price, so a failure leaves any
				// earlier "server_price" in place.
				if (result != null && result.code == 0) {
					payinfo.put("server_price", result.result);
				}

				if (callBack != null) {
					callBack.onResult(result.code, result);
				}
			}
		});
	}
}
