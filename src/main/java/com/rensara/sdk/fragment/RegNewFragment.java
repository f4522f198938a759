/*
 * Creates a new account and also serves as the registration tab of a two-tab login/register
 * header. The username is prefilled with a random name, and tapping register first checks the
 * required permissions. Registration calls doRegister and, on code 0, doLogin with the same
 * credentials. A successful login finishes the host, saves the default account, turns auto-login
 * on, notifies login done and logs a registration event. Auto-login is switched off when the
 * screen opens, before each attempt and after a failed register, and switched on only after a
 * successful login.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.sdk.activity.DisclaimersNewActivity;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PermissionUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

@SuppressLint("DefaultLocale")
public class RegNewFragment extends BaseFragment{


	private final static String TAG = "RegNewFragment";
	private View view;
	private Button reg_btn,reg_service;
	private ImageButton reg_image;
	private EditText et_username ,et_pwd;
	/**
	 * Captured in onCreateView and used later for auto-login settings, AccountMgr and the settings
	 * dialog, including inside the network callbacks.
	 */
	private Activity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		view = View.inflate(context, res.getIdentifier("eg_new_account_reg_fragment_layout", "layout", context.getPackageName()), null);
		reg_btn = (Button) view.findViewById(res.getIdentifier("eg_reg_btn_register", "id", context.getPackageName()));
		reg_service = (Button) view.findViewById(res.getIdentifier("eg_reg_btn_service_text", "id", context.getPackageName()));
		reg_image = (ImageButton) view.findViewById(res.getIdentifier("eg_reg_btn_service_image", "id", context.getPackageName()));

		et_username = (EditText) view.findViewById(res.getIdentifier("eg_reg_et_input_username", "id", context.getPackageName()));
		et_pwd = (EditText) view.findViewById(res.getIdentifier("eg_reg_et_input_pwd", "id", context.getPackageName()));

		return view;
	}

	/**
	 * 检查必需权限，已授予则注册，否则申请权限
	 */
	private void loginType() {
		// When permissions are missing, registration waits until onRequestPermissionsResult sees
		// RC_MUST_PERS granted.
		if (PermissionUtils.hasPermissions(getContext(), PermissionUtils.MUST_PERMISSIONS)) {
			doReg();
		} else {
			PermissionUtils.requestPermissions(this,
					getResources().getString(getResources().getIdentifier("eg_string_user_permission_tips_content", "string", getActivity().getPackageName())),
					PermissionUtils.RC_MUST_PERS, PermissionUtils.MUST_PERMISSIONS);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// Only the request code used in loginType is handled here; every other code goes to
			// the superclass.
			case PermissionUtils.RC_MUST_PERS:
				if (PermissionUtils.checkRequestResultGranted(permissions, grantResults)) {
					//权限被授予，进行注册

					doReg();
				} else {
					//有拒绝授权，针对禁止后是否还询问处理
					if (PermissionUtils.somePermissionPermanentlyDenied(this, PermissionUtils.MUST_PERMISSIONS)) {
						// Only a permanent denial opens the settings dialog; a plain denial leaves
						// the screen as is until the next tap.
						PermissionUtils.showAppSettingsDialog(mActivity);
					}
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	/**
	 * 初始化填充数据
	 */
	private void initDatas() {
		double random =Math.random();
		// Math.random is in [0, 1), so number ranges over 0 to 9999999. "%06d" pads to at least
		// six digits: 0.00042 gives 4200, shown as "004200", while 0.5 gives 5000000, which stays
		// seven digits.
		int number = (int)(random*10000000);

		String suffix = String.format("%06d", number);

		final String defUserName  = "mngo"+suffix;
		et_username.setText(defUserName);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The default name is set before the listeners go on; the superclass call comes last here.
		initDatas();
		initListeners();
		changeHeaderListeners();
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 初始化事件
	 */
	@SuppressLint("NewApi")
	private void initListeners() {

		Log.i(TAG, "RegNewFragment----> initListeners");


		// Auto-login stays off while this screen is shown.
		EGSDKMgr.getInstance().setAutoLogin(mActivity, false);//注册/绑定界面，设为不自动登录

		final Drawable selected = res.getDrawable(res.getIdentifier("eg_new_reg_fuwu_selected_gb", "drawable",
				context.getPackageName()));
		final Drawable unSelected = res.getDrawable(res.getIdentifier("eg_new_reg_fuwu_unselected_gb", "drawable",
				context.getPackageName()));
		reg_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any tag other than "yes", including none, becomes "yes"; "yes" flips back to
				// "no".
				if (!"yes".equals(reg_image.getTag())) {
					reg_image.setTag("yes");
					reg_image.setBackground(selected);
				} else {
					reg_image.setTag("no");
					reg_image.setBackground(unSelected);
				}
			}
		});
		reg_service.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG,"RegNewFragment----> open DisclaimersNewActivity.class");
				Intent intent = new Intent(context, DisclaimersNewActivity.class);
				context.startActivity(intent);
			}
		});
		reg_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Registration always passes through the permission check first.
				loginType();
			}
		});
	}

	private void doReg() {
		EGSDKMgr.getInstance().setAutoLogin(mActivity, false);//注册/绑定界面，设为不自动登录
		// Both inputs are trimmed before validation and hashing, so surrounding spaces never reach
		// the server.
		final String userName = et_username.getText().toString().trim();
		final String pwd = et_pwd.getText().toString().trim();
		String errorMsg = EGUtil.checkRegisterPwd(context, userName, pwd);
		if (errorMsg == null) {
			// Only the tag "no" blocks registration; an untagged image lets it proceed.
			if ("no".equals(reg_image.getTag())) {
				UiUtil.showToast(context, res.getIdentifier("eg_string_user_reg_not_checked_hint", "string", context.getPackageName()));
			} else {
				UiUtil.showLoading(context, res.getString(res.getIdentifier("eg_string_user_login_loading", "string", context.getPackageName())));
				final String md5Pwd = EGUtil.md5(pwd);
				// doRegister gets the hashed password. On code 0 the same user is logged in
				// straight away, so the loading dialog spans both requests.
				NetWorkMgr.getInstance().doRegister(userName, md5Pwd, new EGSDK.LoginCallback() {
					@Override
					public void onLoginResult(int errorCode, EGSDK.UserInfo userInfo) {
						EGUtil.log(TAG, "doRegister:code=" + errorCode);
						if (errorCode == 0) {
							// md5 over the password followed by the username, for example "p" and
							// "u1" give md5("pu1"). The account record stores the same value.
							String code = EGUtil.md5(pwd + userName);
							NetWorkMgr.getInstance().doLogin(userName, md5Pwd, code, "0", new EGSDK.LoginCallback() {
								@Override
								public void onLoginResult(int state, EGSDK.UserInfo info) {
									// The loading dialog closes on both login outcomes; a failed
									// register closes it in the else branch below.
									UiUtil.dissmissLoading(context);
									if (state == 0) {
										// finish only schedules the host's close; the statements
										// after it still run within this callback.
										context.finish();
										AccountMgr.Account ac = new AccountMgr.Account(userName, EGUtil.md5(pwd + userName), md5Pwd, "0");
										AccountMgr.getInstance(mActivity).addDefault(ac);
										// Read by the left header tab to choose between
										// "Loginentry" and "Login".
										EGPreference.saveString(EGSDKImpl.getInstance().getContext(), EGPreference.EG_SDK_ISFIRST, "nofirst");
										EGSDKMgr.getInstance().setAutoLogin(mActivity, true);//设为自动登录
										EGSDKMgr.getInstance().setLastLoginType(0);
										EGSDKMgr.getInstance().notifyLoginDone(state, info);

										AppEventsLogger logger = AppEventsLogger.newLogger(context);
										Bundle parameters = new Bundle();
										parameters.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, "EGAccount");
										logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, parameters);
									} else {
										UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, state));
									}
								}
							});
						} else {
							// A register failure closes the loading dialog, keeps auto-login off
							// and shows the mapped error message.
							UiUtil.dissmissLoading(context);
							EGSDKMgr.getInstance().setAutoLogin(mActivity, false);//注册/绑定界面，设为不自动登录
							UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, errorCode));

						}
					}
				});
			}

		} else {
			UiUtil.showToast(context, errorMsg);
		}
	}

	/**
	 * Wires the two header tabs. The left tab opens a login fragment and the right tab reopens
	 * "Reg"; each tab restyles both tabs before switching.
	 */
	@SuppressLint("NewApi")
	private void changeHeaderListeners() {
		//切换标签
		final LinearLayout left_ll = (LinearLayout)view.findViewById(res.getIdentifier("eg_new_fragment_header_left_btn", "id", context.getPackageName()));
		final ImageView left_image = (ImageView)view.findViewById(res.getIdentifier("eg_new_fragment_header_left_image", "id", context.getPackageName()));
		final TextView left_tv = (TextView)view.findViewById(res.getIdentifier("eg_new_fragment_header_left_tv", "id", context.getPackageName()));
		final LinearLayout right_ll = (LinearLayout)view.findViewById(res.getIdentifier("eg_new_fragment_header_right_btn", "id", context.getPackageName()));
		final ImageView right_image = (ImageView)view.findViewById(res.getIdentifier("eg_new_fragment_header_right_image", "id", context.getPackageName()));
		final TextView right_tv = (TextView)view.findViewById(res.getIdentifier("eg_new_fragment_header_right_tv", "id", context.getPackageName()));

		// The drawable_blue field holds the unselected logo and drawable_write holds the selected
		// one; they are used that way below.
		final Drawable drawable_blue = res.getDrawable(res.getIdentifier("eg_new_login_unselected_logo", "drawable", context.getPackageName()));
		final Drawable drawable_write = res.getDrawable(res.getIdentifier("eg_new_login_selected_logo", "drawable", context.getPackageName()));


		final int selected= res.getColor(res.getIdentifier("eg_new_fragment_header_right_tv_selected", "color", context.getPackageName()));
		final int unSelected= res.getColor(res.getIdentifier("eg_new_fragment_header_right_tv_unselected", "color", context.getPackageName()));


		final Drawable bg_selected= res.getDrawable(res.getIdentifier("eg_new_login_header_selected", "drawable", context.getPackageName()));
		left_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//切换背景
				left_ll.setBackground(bg_selected);
				left_image.setBackground(drawable_write);
				left_tv.setTextColor(selected);
				right_ll.setBackground(null);
				right_image.setBackground(drawable_blue);
				right_tv.setTextColor(unSelected);

				// The "nofirst" marker, saved after a successful login, decides whether "Login" or
				// "Loginentry" opens.
				if(!EGPreference.readString(EGSDKImpl.getInstance().getContext(), EGPreference.EG_SDK_ISFIRST).equals("nofirst")){
					NewMainDialogActivity.getInstance().createFragmentForDialog("Loginentry");
				}else{
					NewMainDialogActivity.getInstance().createFragmentForDialog("Login");
				}

			}
		});



		right_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//切换背景
				right_ll.setBackground(bg_selected);
				right_image.setBackground(drawable_write);
				right_tv.setTextColor(selected);
				left_ll.setBackground(null);
				left_image.setBackground(drawable_blue);
				left_tv.setTextColor(unSelected);
				NewMainDialogActivity.getInstance().createFragmentForDialog("Reg");
			}
		});

		//进行切换-默认选择
		right_ll.setBackground(bg_selected);
		right_image.setBackground(drawable_write);
		right_tv.setTextColor(selected);

		left_ll.setBackground(null);
		left_image.setBackground(drawable_blue);
		left_tv.setTextColor(unSelected);


	}
}
