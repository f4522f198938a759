/*
 * Lets the user set a new password after the phone check. It reads the new and confirmed
 * passwords, validates them with EGUtil.checkChangePwd, and sends the EGUtil.md5 result with the
 * stored phone number and code to NetWorkMgr.doPhoneChgPwd. The number and code come from static
 * fields that FindPhoneNewFragment fills after a successful check; until then they hold empty
 * strings. On success phoneCallback opens the Login fragment; otherwise it shows a toast for the
 * return code.
 */
package com.rensara.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

public class FindPwdPhoneNewFragment extends BaseFragment {// 用户修改密码
	private static String TAG = "FindPwdPhoneNewFragment";
	/**
	 * Static, so the values do not depend on which instance of this fragment is shown. This
	 * fragment only reads them, in the change-button handler.
	 */
	public static String phoneNumber = "";
	public static String yzmNumber="";
	private ImageButton backBtn;
	private Button changeBtn;
	private EditText newPwd;
	private EditText confirmPwd;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = View
				.inflate(
						context,
						res.getIdentifier(
								"eg_new_findpwd_phone_changepwd_fragment_layout",
								"layout", context.getPackageName()), null);
		backBtn = (ImageButton) layout.findViewById(res.getIdentifier(
				"eg_new_change_password_back", "id", context.getPackageName()));
		changeBtn = (Button) layout.findViewById(res.getIdentifier(
				"eg_new_change_pwd_btn", "id", context.getPackageName()));
		newPwd = (EditText) layout.findViewById(res.getIdentifier(
				"eg_new_input_pwd_new_et", "id", context.getPackageName()));
		confirmPwd = (EditText) layout.findViewById(res.getIdentifier(
				"eg_new_input_pwd_confirm_et", "id", context.getPackageName()));
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListeners();
		setBackImage(backBtn);
	}

	private void initListeners() {
		EGUtil.log(TAG, "initListeners...");
		// 返回按钮
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NewMainDialogActivity.getInstance().goBack();
			}
		});
		// 确定修改
		changeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String newPwdValue = newPwd.getText().toString().trim();
				String confirmPwdValue = confirmPwd.getText().toString()
						.trim();
				// Returns null when the pair passes. Any other value is the message shown in the
				// toast.
				String result = EGUtil.checkChangePwd(context, newPwdValue,
						confirmPwdValue);
				if (result == null) {
					// Only the value returned by EGUtil.md5 goes to the request, not the typed
					// text.
					String md5Pwd = EGUtil.md5(newPwdValue);
					UiUtil.showLoading(
							context,
							res.getString(res.getIdentifier(
									"eg_string_user_login_loading", "string",
									context.getPackageName())));
					NetWorkMgr.getInstance().doPhoneChgPwd(md5Pwd, phoneNumber, yzmNumber,
							phoneCallback);
				} else {
					UiUtil.showToast(context, result);
				}
			}
		});
	}

	private NetWorkMgr.EGNetCallBack phoneCallback = new NetWorkMgr.EGNetCallBack() {
		@Override
		public void onResult(int nRtnCode, NetWorkMgr.NetworkResult result) {
			// The loading dialog shown before the request is closed on both outcomes, before the
			// code is checked.
			UiUtil.dissmissLoading(context);
			if (nRtnCode == 0) {
				NewMainDialogActivity.getInstance().createFragmentForDialog(
						"Login",true);
			} else {
				UiUtil.showToast(context,
						StateCodeUtil.getStringByCode(context, nRtnCode));
			}
		}
	};

}
