/*
 * Handles the email route for resetting a password. It inflates a form with an account field and
 * an email field, checks both when the confirm button is clicked, and sends them to
 * NetWorkMgr.doChgPwdByEmail. Every view and string is looked up by name through
 * res.getIdentifier, so the host package must define those names. The reply arrives in
 * findPwdByEmail, which closes the loading dialog and then either opens the Login fragment or
 * shows a toast for the returned code.
 */
package com.rensara.sdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindEmailNewFragment extends BaseFragment {// 忘记密码
	private static String TAG = "FindEmailNewFragment";
	private TextView versionTv;
	private EditText egAccount;
	private EditText emailAddr;
	private ImageButton backBtn;
	private Button findPwdBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = View.inflate(
				context,
				res.getIdentifier("eg_new_email_findpwd_fragment_layout",
						"layout", context.getPackageName()), null);
		egAccount = (EditText) layout.findViewById(res.getIdentifier(
				"eg_new_email_change_pwd_et_account", "id",
				context.getPackageName()));
		emailAddr = (EditText) layout.findViewById(res.getIdentifier(
				"eg_new_email_change_pwd_et_email_add", "id",
				context.getPackageName()));
		backBtn = (ImageButton) layout.findViewById(res.getIdentifier(
				"eg_new_change_pwd_email_back_btn", "id",
				context.getPackageName()));
		findPwdBtn = (Button) layout.findViewById(res.getIdentifier(
				"eg_new_email_findpwd_btn", "id", context.getPackageName()));
		versionTv = (TextView) layout.findViewById(res.getIdentifier(
				"eg_new_version", "id", context.getPackageName()));
		versionTv.setText(EGUtil.getVersionCode(context));//游戏的版本号
		return layout;
	}

	/**
	 * Runs after onCreateView, so the views bound there already exist when initListeners and
	 * setBackImage use them.
	 */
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
		// 确定
		findPwdBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String egAccountValue = egAccount.getText().toString().trim();
				String emailAddrValue = emailAddr.getText().toString().trim();

				String str = "(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)";
				Pattern p = Pattern.compile(str);
				Matcher m = p.matcher(emailAddrValue);

				// The checks run in a fixed order: empty fields first, then an account length of 3
				// to 30 characters after trimming, and only then the email pattern. Each failure
				// shows its own toast and sends nothing.
				if (TextUtils.isEmpty(egAccountValue)
						|| TextUtils.isEmpty(emailAddrValue)) {// 输入为空
					UiUtil.showToast(
							context,
							res.getString(res
									.getIdentifier(
											"eg_new_string_email_chgpwd_tip1",
											"string", context.getPackageName())));
				} else if (egAccountValue.length() >= 3
						&& egAccountValue.length() <= 30) {
					if (m.matches()) { // 验证通过
						UiUtil.showLoading(
								context,
								res.getString(res
										.getIdentifier("eg_string_user_login_loading",
												"string",
												context.getPackageName())));
						// The loading dialog shown just before this call stays up until
						// findPwdByEmail dismisses it.
						NetWorkMgr.getInstance().doChgPwdByEmail(
								egAccountValue, emailAddrValue, findPwdByEmail);
					} else {
						UiUtil.showToast(
								context,
								res.getString(res
										.getIdentifier(
												"eg_new_string_email_chgpwd_tip2",
												"string",
												context.getPackageName())));
					}
				} else {
					UiUtil.showToast(
							context,
							res.getString(res
									.getIdentifier(
											"eg_new_string_phone_chgpwd_account_tip",
											"string", context.getPackageName())));
				}

			}
		});
	}

	// 邮件更改密码返回callBack
	private NetWorkMgr.EGNetCallBack findPwdByEmail = new NetWorkMgr.EGNetCallBack() {
		@Override
		public void onResult(int nRtnCode, NetWorkMgr.NetworkResult result) {
			UiUtil.dissmissLoading(context);
			// Only 0 counts as success. Any other code is turned into a message by StateCodeUtil.
			if (nRtnCode == 0) {
				NewMainDialogActivity.getInstance().createFragmentForDialog(
						"Login", true);
			} else {
				UiUtil.showToast(context,
						StateCodeUtil.getStringByCode(context, nRtnCode));
			}
		}
	};

}
