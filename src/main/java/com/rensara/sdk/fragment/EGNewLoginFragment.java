/*
 * Drives an account login screen: onCreateView inflates a layout looked up by name and binds its
 * widgets, onActivityCreated attaches click and text listeners, and onResume fills the inputs from
 * the default saved account. Each login button records its kind in loginType and goes through
 * loginType(), which checks the required permissions first; if they must be requested,
 * onRequestPermissionsResult resumes the same kind of login. Account logins build item_login, pick
 * a type from the username's shape and send it to NetWorkMgr. mLoginCallback then saves the
 * account and closes the activity, retries, or shows the error. A popup list lets the user pick or
 * remove saved accounts.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.sdk.mgr.AccountMgr.Account;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PermissionUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class EGNewLoginFragment extends BaseFragment {

	private static final String TAG = "EGNewLoginFragment";

	private EditText account_username;
	private EditText account_pwd;
	private Button fastLogin;
	private Button egLogin;
	private ImageButton otherLoginImage;
	private ImageButton otherLoginFacebook;
	private RelativeLayout popList;
	private LinearLayout other_ll;
	private PopupWindow popupWindow;
	private LinearLayout list_ll;
	/**
	 * The account currently being logged in; mLoginCallback reads it to save it on success or
	 * resend it on retry, and sets it to null after success.
	 */
	private Account item_login;
	private Matcher matcher;
	private View view;
	/**
	 * Time of the last accepted click, shared by the fast-login and account-login buttons, so a
	 * click on either blocks both for one second.
	 */
	private long lastClick;
	private Activity mActivity;
	private Button forgetPwd;
	/**
	 * Which login the user last asked for ("eg", "fast" or "fb"); kept as a field so the same
	 * login can run after the permission prompt returns.
	 */
	private String loginType="eg";

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		// Every resource is resolved by name through getIdentifier and the context's package name
		// rather than by generated R constants.
		view = View.inflate(context, res.getIdentifier("eg_new_account_login_fragment_layout", "layout", context.getPackageName()), null);
		account_username = (EditText) view.findViewById(res.getIdentifier("eg_new_account_login_username", "id", context.getPackageName()));
		account_pwd = (EditText) view.findViewById(res.getIdentifier("eg_new_account_login_pwd", "id", context.getPackageName()));
		fastLogin = (Button) view.findViewById(res.getIdentifier("eg_new_account_login_firstlogin", "id", context.getPackageName()));
		egLogin = (Button) view.findViewById(res.getIdentifier("eg_new_account_login_eglogin", "id", context.getPackageName()));
		forgetPwd = (Button) view.findViewById(res.getIdentifier("eg_new_account_login_forgetpwd", "id", context.getPackageName()));
		other_ll = (LinearLayout) view.findViewById(res.getIdentifier("eg_new_entry_login_otherlogin_ll1", "id", context.getPackageName()));
		list_ll = (LinearLayout) view.findViewById(res.getIdentifier("eg_new_login_list_ll", "id", context.getPackageName()));
		otherLoginImage = (ImageButton) view.findViewById(res.getIdentifier("eg_new_account_login_otherlogin_image", "id", context.getPackageName()));
		otherLoginFacebook = (ImageButton) view.findViewById(res.getIdentifier("eg_new_account_login_otherlogin_facebook", "id", context.getPackageName()));
		popList = (RelativeLayout) view.findViewById(res.getIdentifier("eg_new_egaccount_list_image_btn", "id", context.getPackageName()));
		return view;
	}
	
	/**
	 * Receives results from the doLogin calls made in this fragment; the phone/email retry below
	 * switches the type to "0", so a second failure of that kind falls through to the error path.
	 */
	private EGSDK.LoginCallback mLoginCallback = new EGSDK.LoginCallback() {
		@Override
		public void onLoginResult(int returnCode, EGSDK.UserInfo userInfo) {
			try {
				EGUtil.log(TAG, "loginInUI:code=" + returnCode);
				switch (returnCode) {
				case EGSDKMgr.CODE_LOGIN_SUCCESS:
					UiUtil.dissmissLoading(context);
					EGSDKMgr.getInstance().setAutoLogin(mActivity,true);
			         EGPreference.saveString(EGSDKImpl.getInstance().getContext(), EGPreference.EG_SDK_ISFIRST,"nofirst");
					// The account is stored as default before item_login is cleared, so the next
					// onResume can refill the username with it.
					AccountMgr.getInstance(mActivity).addDefault(item_login);
					item_login=null;
					context.finish();
					EGSDKMgr.getInstance().onUiLoginDone(returnCode, userInfo);
					break;
				// This code resends the same account, password hashes and type unchanged.
				case 2022: {
					EGSDKMgr.getInstance().setLastLoginType(0);
					NetWorkMgr.getInstance().doLogin(item_login.account, item_login.new_pwd,
							item_login.old_pwd, item_login.type, mLoginCallback);
				}
					break;
				default:
					// Example: a digits-only username was sent with type "1"; on failure it is
					// resent once as type "0". If that also fails, the type is no longer "1" or
					// "2", so control reaches the error handling below.
					if (item_login.type.equals("1")||item_login.type.equals("2")) {
						// 如果手机或者邮箱登錄失敗 進行游戲賬號登錄
						item_login.type = "0";
						NetWorkMgr.getInstance().doLogin(item_login.account, item_login.new_pwd,
								item_login.old_pwd, item_login.type, mLoginCallback);
						break;
					}
					EGSDKMgr.getInstance().setAutoLogin(mActivity,false );
					UiUtil.dissmissLoading(context);
					Account account=AccountMgr.getInstance(mActivity).getDefault();
					// On a wrong password the saved password is dropped only when the failing
					// account is the current default, so other stored accounts keep theirs.
					if (returnCode == EGSDKMgr.PASSWORD_ERROR) {
						if(account!=null&&item_login.account.equals(account.account)){
							AccountMgr.getInstance(mActivity).delDefaultPwd();
						}
						// The field is cleared through runOnUiThread so the view is touched on the
						// UI thread whatever thread delivers the callback.
						context.runOnUiThread(new Runnable() {
							public void run() {
								account_pwd.setText(null);
							}

						});
					}
					UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, returnCode));
					break;
				}
			} catch (Exception e) {
			}
		}
	};
	
	/**
	 * Dispatches on the loginType field; when MUST_PERMISSIONS are missing it only requests them,
	 * and the login itself then runs from onRequestPermissionsResult.
	 */
	private void loginType(){
		if (PermissionUtils.hasPermissions(getContext(), PermissionUtils.MUST_PERMISSIONS)) {
			if ("fb".equals(loginType)) {
				fbLogin();
			}else if("fast".equals(loginType)){
				fastLogin();
			}else{
				loginOperator();
			}
		} else {
			PermissionUtils.requestPermissions(this, getResources().getString(getResources().getIdentifier("eg_string_user_permission_tips_content", "string",getActivity().getPackageName()))
					, PermissionUtils.RC_MUST_PERS, PermissionUtils.MUST_PERMISSIONS);
		}
	}
	 /**
	  * Uses mFastLoginCallback, so none of mLoginCallback's retry or error handling applies, and
	  * unlike fastLogin it shows no loading dialog.
	  */
	 private void fbLogin(){
	        EGSDKMgr.getInstance().setLastLoginType(2);
	        NetWorkMgr.getInstance().loginFastFbInternal(mFastLoginCallback);
	    }
	 
	private void fastLogin(){
		EGSDKMgr.getInstance().setLastLoginType(1);
		UiUtil.showLoading(context, res.getString(res.getIdentifier("eg_string_user_login_loading", "string", context.getPackageName())));
		NetWorkMgr.getInstance().loginFastDeviceInternal(mFastLoginCallback);
	}
	/**
	 * Builds item_login either from the typed text or from the saved Account held in the
	 * username's tag, then classifies the account and sends it.
	 */
	private void loginOperator(){
		String new_account = account_username.getText().toString().trim();
		String new_pwd = account_pwd.getText().toString().trim();
		// "********" stands for a saved password when a stored account is kept in the username tag
		if (!"********".equals(new_pwd) || account_username.getTag() == null) {
			String alertMessage = EGUtil.checkLoginNamePwd(context, new_account, new_pwd);
			if(alertMessage != null){
				UiUtil.showToast(context, alertMessage);
				return;
			}
			item_login = new Account();
			item_login.account = new_account;
			// Two hashes are sent: md5 of the password, and md5 of the password followed by the
			// account. For example, password "abc" with account "bob" gives md5("abcbob").
			item_login.new_pwd = EGUtil.md5(new_pwd);
			item_login.old_pwd = EGUtil.md5(new_pwd + new_account);
			item_login.type = "0";
		} else {
			item_login=(Account)account_username.getTag();
			EGUtil.log(TAG, "item_login "+item_login);
		}
		UiUtil.showLoading(context, res.getString(res.getIdentifier("eg_string_user_login_loading", "string", context.getPackageName())));
		String regEmail="(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)";
		matcher=Pattern.compile(regEmail).matcher(item_login.account);
		if(matcher.matches()){
			item_login.type = "2";
		}
		regEmail="^[0-9]*$";
		matcher=Pattern.compile(regEmail).matcher(item_login.account);
		if(matcher.matches()){
			item_login.type = "1";
		}
		EGSDKMgr.getInstance().setLastLoginType(0);
		NetWorkMgr.getInstance().doLogin(item_login.account, item_login.new_pwd, item_login.old_pwd, item_login.type, mLoginCallback);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PermissionUtils.RC_MUST_PERS: {
				boolean requestSuccess = PermissionUtils.checkRequestResultGranted(permissions, grantResults);
				// A denial just returns, showing the settings dialog only when some permission is
				// permanently denied; the user must press a login button again.
				if (!requestSuccess) {
					// 用户勾选了不再提示 或者 拒绝授权
					if (PermissionUtils.somePermissionPermanentlyDenied(this, PermissionUtils.MUST_PERMISSIONS)) {
						PermissionUtils.showAppSettingsDialog(mActivity);
					}
				} else {
					
					if ("fb".equals(loginType)) {
						fbLogin();
					}else if("fast".equals(loginType)){
						fastLogin();
					}else{
						loginOperator();
					}
				}
			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The TextWatcher is attached here, so it already exists when onResume fills the fields;
		// initLoginInput relies on that.
		initListeners();
		changeHeaderListeners();
		super.onActivityCreated(savedInstanceState);
	}
	/**
	 * Setting the username fires the TextWatcher, which clears the password and the tag, so both
	 * are set only after it. A saved hash shows as the "********" placeholder; an empty one leaves
	 * the field empty for typing.
	 */
	private void initLoginInput(){
		Account account=AccountMgr.getInstance(mActivity).getDefault();
		if (account!=null&&!TextUtils.isEmpty(account.account)) {
			account_username.setText(account.account);
			if (TextUtils.isEmpty(account.new_pwd)) {
				account_pwd.setText(null);
			} else {
				account_pwd.setText("********");
			}
			account_username.setTag(account);
		}
	}
	@Override
	public void onResume() {
		initLoginInput();
		super.onResume();
	}
	
	private void initListeners() {
		EGUtil.log(TAG, "EGNewLoginFragment--------->initListeners");	
		// Auto-login is turned off each time the screen is set up; only a successful account login
		// turns it back on.
		EGSDKMgr.getInstance().setAutoLogin(mActivity,false );
		final Drawable other_loginnone =res.getDrawable(res.getIdentifier("eg_new_account_otherlogin_none", "drawable", context.getPackageName()));	
		final Drawable other_loginshow =res.getDrawable(res.getIdentifier("eg_new_account_otherlogin_other", "drawable", context.getPackageName()));	
		other_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "EGNewLoginFragment---- controlfb");
				// The tag starts null, so the first click treats the panel as open: it marks "no"
				// and hides the Facebook button. The next click marks "yes" and shows it.
				if(!"no".equals(other_ll.getTag())){
					other_ll.setTag("no");
					otherLoginImage.setBackground(other_loginshow);
					otherLoginFacebook.setVisibility(View.GONE);
				}else{
					other_ll.setTag("yes");
					otherLoginImage.setBackground(other_loginnone);
					otherLoginFacebook.setVisibility(View.VISIBLE);
				}
			}
		});
		
		otherLoginFacebook.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "EGNewLoginFragment---- facebookLogin");
				loginType="fb";
				loginType();
			}
		});
		fastLogin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Debounce example: with a last click at 5000 ms, a click at 5800 ms gives 800,
				// which is not over 1000, so it is ignored without updating lastClick.
				if(!(System.currentTimeMillis() - lastClick > 1000)){
					return;
				}
				lastClick = System.currentTimeMillis();
				loginType="fast";
				loginType();
			}
		});
		
		forgetPwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "EGNewLoginFragment----> forget password btn");
				NewMainDialogActivity.getInstance().createFragmentForDialog("ForgetPwd");
			}
		});
		egLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if(!(System.currentTimeMillis() - lastClick > 1000)){
					return;
				}
				lastClick = System.currentTimeMillis();
				EGUtil.log(TAG, "eg login");
				loginType="eg";
				loginType();
			}
		});
		account_username.addTextChangedListener(new TextWatcher() {		
			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {
				// Any edit to the username voids the selected saved account and its password, so a
				// changed name never reuses stored hashes.
				account_pwd.setText("");
				account_username.setTag(null);
			}
			
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				
			}
		});
		
		popList.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ListView listView = new ListView(context);
				listView.setBackgroundResource(res.getIdentifier("eg_new_account_list_unselected", "drawable", context.getPackageName()));
				listView.setVerticalScrollBarEnabled(false);
				// The adapter gets AccountMgr's mAccounts list object itself, so removing a row in
				// the adapter removes it from that list too.
				listView.setAdapter(new AccountAdapter(AccountMgr.getInstance(mActivity).mAccounts));
				// The popup matches the input row's width and is 3.5 rows tall; for example, a
				// 40-pixel row gives 140 pixels. list_ll must already be laid out for these sizes
				// to be non-zero.
				popupWindow=new PopupWindow(listView, list_ll.getWidth(), (int)(list_ll.getHeight()*3.5));
				popupWindow.setOutsideTouchable(true);
				// A background drawable is set together with outside-touchable and focusable so a
				// touch outside the popup can dismiss it.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setFocusable(true);
				popupWindow.showAsDropDown(list_ll, 0, 0);
			}
		});
		
	}
	
	@SuppressLint("NewApi") 
	private void changeHeaderListeners(){
		final LinearLayout left_ll = (LinearLayout) view.findViewById(res.getIdentifier("eg_new_fragment_header_left_btn", "id", context.getPackageName()));
		final ImageView left_image=(ImageView) view.findViewById(res.getIdentifier("eg_new_fragment_header_left_image", "id", context.getPackageName()));
		final TextView left_tv=(TextView) view.findViewById(res.getIdentifier("eg_new_fragment_header_left_tv", "id", context.getPackageName()));
		final LinearLayout right_ll = (LinearLayout) view.findViewById(res.getIdentifier("eg_new_fragment_header_right_btn", "id", context.getPackageName()));
		final ImageView right_image=(ImageView) view.findViewById(res.getIdentifier("eg_new_fragment_header_right_image", "id", context.getPackageName()));
		final TextView right_tv=(TextView) view.findViewById(res.getIdentifier("eg_new_fragment_header_right_tv", "id", context.getPackageName()));
		final Drawable drawable_blue = res.getDrawable(res.getIdentifier("eg_new_login_unselected_logo", "drawable", context.getPackageName()));
		final Drawable drawable_write = res.getDrawable(res.getIdentifier("eg_new_login_selected_logo", "drawable", context.getPackageName()));
		final int selected = res.getColor(res.getIdentifier("eg_new_fragment_header_right_tv_selected", "color", context.getPackageName()));
		final int unSelected= res.getColor(res.getIdentifier("eg_new_fragment_header_right_tv_unselected", "color", context.getPackageName()));
		final Drawable bg_selected = res.getDrawable(res.getIdentifier("eg_new_login_header_selected", "drawable", context.getPackageName()));
		left_ll.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				left_ll.setBackground(bg_selected);
				left_image.setBackground(drawable_write);
				left_tv.setTextColor(selected);
				right_ll.setBackground(null);
				right_image.setBackground(drawable_blue);
				right_tv.setTextColor(unSelected);
				
				// The left tab opens "Loginentry" until a successful login has saved "nofirst",
				// and "Login" after that.
				if(!EGPreference.readString(EGSDKImpl.getInstance().getContext(), 
                        EGPreference.EG_SDK_ISFIRST).equals("nofirst")){
                    	NewMainDialogActivity.getInstance().createFragmentForDialog("Loginentry");
				}else{
                    NewMainDialogActivity.getInstance().createFragmentForDialog("Login");
				}
			}
		});
		
		right_ll.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				right_ll.setBackground(bg_selected);
				right_image.setBackground(drawable_write);
				right_tv.setTextColor(selected);
				left_ll.setBackground(null);
				left_image.setBackground(drawable_blue);
				left_tv.setTextColor(unSelected);
				NewMainDialogActivity.getInstance().createFragmentForDialog("Reg");
			}
		});	
	}
	
	/**
	 * Binds saved accounts to rows of the popup; a row click fills the inputs and makes that
	 * account the default, and the close button removes it.
	 */
	class AccountAdapter extends BaseAdapter{
		private List<Account> listDatas =null;
				
		public AccountAdapter(List<Account> accounts){
			this.listDatas=accounts;
		}

		@Override
		public int getCount() {
			return listDatas.size();
		}

		@Override
		public Account getItem(int position) {
			return listDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder=null;
			// Recycled rows reuse their ViewHolder; new rows are inflated and sized to the input
			// row's width and height.
			if (convertView!=null) {
				vHolder=(ViewHolder) convertView.getTag();
			}else{
				vHolder=new ViewHolder();
				convertView= View.inflate(context,res.getIdentifier("eg_new_login_list_app_item", "layout", context.getPackageName()), null);
				LinearLayout account_ll = (LinearLayout) convertView.findViewById(res.getIdentifier("eg_new_login_list_account_ll", "id", context.getPackageName()));
				LayoutParams layoutParams=new LayoutParams(list_ll.getWidth(),  list_ll.getHeight());
				account_ll.setLayoutParams(layoutParams);
				vHolder.accountTV =(TextView) convertView.findViewById(res.getIdentifier("eg_new_login_list_account_tv", "id", context.getPackageName()));
				vHolder.closeBtn=(RelativeLayout) convertView.findViewById(res.getIdentifier("eg_new_login_list_close_ib", "id", context.getPackageName()));
				convertView.setTag(vHolder);
			}
			final Account item =getItem(position);
			vHolder.accountTV.setText(item.account);
			vHolder.accountTV.setTag(item);
			// Listeners are set again on each bind so the captured item and position match the row
			// now shown.
			vHolder.accountTV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same order as initLoginInput: the username is set first because its
					// TextWatcher clears the password and tag.
					account_username.setText(item.account);
					account_username.setTag(item);
					if (TextUtils.isEmpty(item.new_pwd)) {
						account_pwd.setText(null);
					} else {
						account_pwd.setText("********");
					}
					AccountMgr.getInstance(mActivity).setDefault(position);
					
					popupWindow.dismiss();
				}
			});
			vHolder.closeBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// notifyDataSetChanged rebinds the rows, so later rows get listeners with
					// their shifted positions; the popup closes when no account is left.
					listDatas.remove(position);
					notifyDataSetChanged();
					if(listDatas.size()==0){
						popupWindow.dismiss();
					}
				}
			});

			return convertView;
		}
		class ViewHolder{
			TextView accountTV;
			RelativeLayout closeBtn;
		}
		
	}

}
