/*
 * Runs the phone route for resetting a password in two steps. The yzm button checks the account
 * and phone, requests a code through NetWorkMgr.doSendYZM and starts a 60-second countdown. The
 * next button then sends the typed code to doCheckYZM. A popup list sets the prefix shown in
 * phoneNumber; both requests strip its '+' and put it before the phone digits. A successful check
 * opens the PhoneChangePwd fragment and hands it the full number and code through
 * FindPwdPhoneNewFragment's static fields.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "NewApi", "HandlerLeak" })
public class FindPhoneNewFragment extends BaseFragment {
	/**
	 * 验证码有效性
	 */
	private boolean isValid = false;

	private static String TAG = "FindPhoneNewFragment";

	private EditText egAccount;
	private EditText phone_et;
	private Button yzmBtn;
	private EditText yzmET;
	private TextView phoneNumber;
	private Button nextBtn;
	private ImageButton backBtn;
	private LinearLayout ll_list;
	private PopupWindow popupWindow;
	private Drawable wait_bg;
	private Drawable selector_bg;
	// A new Timer is created for each successful send. It is cancelled by the handler when the
	// count reaches 0, and in onDestroy.
	private Timer timer;
	// Parallel to arrListPic: entry i here and image i there must describe the same prefix,
	// because the adapter reads both by the same position. Each array holds 15 entries.
	private String[] arrList = { "+60", "+62", "+63", "+65", "+66", "+84",
			"+86", "+95", "+670", "+673", "+852", "+853", "+855", "+856",
			"+886" };
	private int[] arrListPic = null;
	// Button labels loaded in initListeners. The handler shows yzmGetAgain with the seconds left
	// during the countdown and restores yzmText when it ends.
	private String yzmGetAgain;
	private String yzmText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Fills arrListPic before any popup can be opened, since getView indexes it by row.
		initPic();
		View layout = View
				.inflate(
						context,
						res.getIdentifier("eg_new_findpwd_phone_fragment_layout",
								"layout", context.getPackageName()), null);
		egAccount = (EditText) layout.findViewById(res.getIdentifier(
				"eg_new_findpwd_egaccount", "id", context.getPackageName()));

		phone_et = (EditText) layout.findViewById(res.getIdentifier(
				"eg_new_findpwd_input_phone", "id", context.getPackageName()));
		phoneNumber = (TextView) layout.findViewById(res.getIdentifier(
				"eg_new_findpwd_input_phone_number_tv", "id",
				context.getPackageName()));
		yzmET = (EditText) layout.findViewById(res.getIdentifier(
				"eg_new_findpwd_input_yanzma_tv", "id",
				context.getPackageName()));
		yzmBtn = (Button) layout.findViewById(res.getIdentifier(
				"eg_new_findpwd_input_yanzma_btn", "id",
				context.getPackageName()));
		nextBtn = (Button) layout.findViewById(res.getIdentifier(
				"eg_new_findpwd_next_btn", "id", context.getPackageName()));
		backBtn = (ImageButton) layout.findViewById(res.getIdentifier(
				"eg_new_find_pwd_phone_back_btn", "id",
				context.getPackageName()));
		ll_list = (LinearLayout) layout.findViewById(res.getIdentifier(
				"eg_new_findpwd_input_phone_number_ll", "id",
				context.getPackageName()));

		// The two backgrounds the handler swaps on yzmBtn: wait_bg while counting down, and
		// selector_bg once the button is clickable again.
		wait_bg = res.getDrawable(res.getIdentifier("eg_new_get_yanzm_bg_wait",
				"drawable", context.getPackageName()));
		selector_bg = res.getDrawable(res.getIdentifier(
				"eg_new_getyzm_phone_selector", "drawable",
				context.getPackageName()));
		return layout;
	}

	private void initPic() {
		arrListPic = new int[] {
				res.getIdentifier("eg_new_game_national_60", "drawable",
						context.getPackageName()),
				res.getIdentifier("eg_new_game_national_62", "drawable",
						context.getPackageName()),
				res.getIdentifier("eg_new_game_national_63", "drawable",
						context.getPackageName()),
				res.getIdentifier("eg_new_game_national_65", "drawable",
						context.getPackageName()),
				res.getIdentifier("eg_new_game_national_66", "drawable",
						context.getPackageName()),
				res.getIdentifier("eg_new_game_national_84", "drawable",
						context.getPackageName()),
				res.getIdentifier("eg_new_game_national_86", "drawable",
						context.getPackageName()),
				res.getIdentifier("eg_new_game_national_95", "drawable",
						context.getPackageName()),
				res.getIdentifier("eg_new_game_national_670", "drawable",
						context.getPackageName()),
				res.getIdentifier("eg_new_game_national_673", "drawable",
						context.getPackageName()),
				res.getIdentifier("eg_new_game_national_852", "drawable",
						context.getPackageName()),
				res.getIdentifier("eg_new_game_national_853", "drawable",
						context.getPackageName()),
				res.getIdentifier("eg_new_game_national_855", "drawable",
						context.getPackageName()),
				res.getIdentifier("eg_new_game_national_856", "drawable",
						context.getPackageName()),
				res.getIdentifier("eg_new_game_national_886", "drawable",
						context.getPackageName()) };
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListeners();
		setBackImage(backBtn);
	}

	private void initListeners() {
		yzmText = res.getString(res.getIdentifier("eg_new_string_phone_change_pwd_get_yzm",
				"string", context.getPackageName()));
		yzmGetAgain = res.getString(res.getIdentifier("eg_new_string_again_get_yzm",
				"string", context.getPackageName()));

		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NewMainDialogActivity.getInstance().goBack();
			}
		});

		// 下一步
		nextBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String egAccountValue = egAccount.getText().toString().trim();
				String phone_etValue = phone_et.getText().toString().trim();
				// Returns null when both values pass, and otherwise a message that is shown as a
				// toast unchanged.
				String result = EGUtil.checkPhoneNumberAndAccount(context,
						phone_etValue, egAccountValue);
				if (result == null) {
					String yzm = yzmET.getText().toString().trim();
					if (isValid) {
						if (!TextUtils.isEmpty(yzm)) {
							// With "+86" chosen and phone "12345", countryCode is "86" and
							// phoneNum is "8612345". The yzm button builds the same string for
							// doSendYZM.
							String countryCode = phoneNumber.getText()
									.toString().trim().replace("+", "");
							String phoneNum = countryCode + phone_etValue;

							UiUtil.showLoading(
									context,
									res.getString(res
											.getIdentifier("eg_string_user_login_loading",
													"string",
													context.getPackageName())));
							// Passes the same literal "2" as the doSendYZM call. The loading
							// dialog stays up until checkYzm dismisses it.
							NetWorkMgr.getInstance().doCheckYZM(phoneNum, yzm,
									"2", checkYzm);
						} else {
							UiUtil.showToast(
									context,
									res.getString(res
											.getIdentifier(
													"eg_new_string_yzm_tip2",
													"string",
													context.getPackageName())));
						}
					} else {
						UiUtil.showToast(
								context,
								res.getString(res
										.getIdentifier("eg_new_string_yzm_tip1",
												"string",
												context.getPackageName())));
					}
				} else {
					UiUtil.showToast(context, result);
				}
			}
		});

		// 国家代码
		ll_list.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EGUtil.log(TAG, "contry code choose");
				ListView listView = new ListView(context);
				listView.setBackgroundResource(res.getIdentifier(
						"eg_new_findpwd_phone_contrycode", "drawable",
						context.getPackageName()));
				listView.setVerticalScrollBarEnabled(false);
				listView.setAdapter(new CodeListAdapter());
				// A new ListView and popup are built on every click. The popup is as wide as the
				// prefix row and 3.5 times its height: with a 40 px row it is 140 px tall and
				// shows three and a half rows, because getView sizes each row to match.
				popupWindow = new PopupWindow(listView, ll_list.getWidth(),
						(int) (ll_list.getHeight() * 3.5));
				popupWindow.setOutsideTouchable(true);
				// The background drawable, together with setOutsideTouchable and setFocusable,
				// lets a touch outside the popup dismiss it.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setFocusable(true);
				popupWindow.showAsDropDown(ll_list, 0, 0);
			}
		});

		// 获取验证码
		yzmBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String egAccountValue = egAccount.getText().toString().trim();
				String phoneValue = phone_et.getText().toString().trim();
				String code = phoneNumber.getText().toString().trim()
						.replace("+", "");
				String result = EGUtil.checkPhoneNumberAndAccount(context,
						phoneValue, egAccountValue);
				if (result == null) {
					isValid = true;
					UiUtil.showLoading(
							context,
							res.getString(res
									.getIdentifier("eg_string_user_login_loading",
											"string", context.getPackageName())));
					NetWorkMgr.getInstance().doSendYZM(egAccountValue,
							code + phoneValue, "2", sendYzm);
				} else {
					UiUtil.showToast(context, result);
				}
			}
		});
	}

	/**
	 * 验证验证码接口
	 */
	private NetWorkMgr.EGNetCallBack checkYzm = new NetWorkMgr.EGNetCallBack() {
		@Override
		public void onResult(int nRtnCode, NetWorkMgr.NetworkResult result) {
			UiUtil.dissmissLoading(context);
			if (nRtnCode == 0) {
				// After opening the next fragment, the full number and code are read again from
				// the fields and stored in its static fields. That fragment reads them only in its
				// change-button handler.
				NewMainDialogActivity.getInstance().createFragmentForDialog(
						"PhoneChangePwd");
				String phoneValue = phone_et.getText().toString().trim();
				String code = phoneNumber.getText().toString().trim()
						.replace("+", "");
				String yanzhengma = yzmET.getText().toString().trim();
				FindPwdPhoneNewFragment.phoneNumber = code + phoneValue;
				FindPwdPhoneNewFragment.yzmNumber = yanzhengma;
			} else {
				UiUtil.showToast(context,
						StateCodeUtil.getStringByCode(context, nRtnCode));
			}
		}
	};

	/**
	 * 发送验证码接口
	 */
	private NetWorkMgr.EGNetCallBack sendYzm = new NetWorkMgr.EGNetCallBack() {
		@Override
		public void onResult(int nRtnCode, NetWorkMgr.NetworkResult result) {
			UiUtil.dissmissLoading(context);
			if (nRtnCode == 0) {// 请求验证码成功
				// The task first runs 60 ms after scheduling and then every 1000 ms, posting 60,
				// 59 and so on. The 61st tick, about a minute later, carries 0 and ends the
				// countdown.
				timer = new Timer();
				timer.schedule(new TimerTask() {
					int seconds = 60;

					@Override
					public void run() {
						// Runs on the Timer's background thread, so it only posts the count. The
						// handler makes the button changes on its own thread.
						Message m = new Message();
						m.what = seconds--;
						handler.sendMessage(m);
					}
				}, 60, 1000);
			} else {// 请求验证码失败
				isValid = false;
				UiUtil.showToast(context,
						StateCodeUtil.getStringByCode(context, nRtnCode));
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}

	// Built with no Looper argument, so it delivers messages on the looper of the thread that
	// creates the fragment. Every yzmBtn change in the countdown happens here.
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// At 0 the timer stops and the button becomes clickable again with its first label.
			// Any positive count keeps the button disabled and shows that count, for example
			// yzmGetAgain followed by "(42)".
			if (msg.what <= 0) {
				timer.cancel();

				yzmBtn.setBackground(selector_bg);
				yzmBtn.setFocusable(true);
				yzmBtn.setClickable(true);
				yzmBtn.setText(yzmText);
			} else {
				yzmBtn.setText(yzmGetAgain + "(" + msg.what + ")");
				yzmBtn.setFocusable(false);
				yzmBtn.setClickable(false);
				yzmBtn.setBackground(wait_bg);
			}
		}
	};

	// 国家代码列表adapter方法
	class CodeListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arrList.length;
		}

		@Override
		public String getItem(int position) {
			return arrList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = View
						.inflate(
								context,
								res.getIdentifier("eg_new_phone_contry_code_item",
										"layout", context.getPackageName()),
								null);
				holder.ll = (LinearLayout) convertView
						.findViewById(res.getIdentifier(
								"eg_new_login_list_account_ll", "id",
								context.getPackageName()));
				// Each row takes the exact width and height of the prefix row, which the 3.5-row
				// popup height depends on.
				holder.ll.setLayoutParams(new LinearLayout.LayoutParams(ll_list
						.getWidth(), ll_list.getHeight()));

				holder.tv = (TextView) convertView.findViewById(res
						.getIdentifier("eg_new_login_list_account_tv", "id",
								context.getPackageName()));
				holder.ib = (ImageButton) convertView.findViewById(res
						.getIdentifier("eg_new_login_list_account_ib", "id",
								context.getPackageName()));
				convertView.setTag(holder);
			}
			holder.tv.setText(getItem(position));
			holder.tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Picking a row writes its prefix into phoneNumber, which both requests read,
					// and then closes the popup.
					phoneNumber.setText(getItem(position));
					popupWindow.dismiss();
				}
			});
			holder.ib.setBackgroundResource(arrListPic[position]);
			return convertView;
		}

		class ViewHolder {
			public TextView tv;
			public ImageButton ib;
			public LinearLayout ll;
		}
	}
}
