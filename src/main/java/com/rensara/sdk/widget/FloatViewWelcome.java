/*
 * Shows a short-lived welcome banner as a separate window at the top of the screen, placed through
 * WindowManager. showWelcome picks a window type by API level and, after 500 ms on the main
 * looper, doShowWelcome removes any earlier banner, attaches a new one, fills in the greeting,
 * starts the in-animation and wires the switch button. The static mFloatViewWelcome holds the
 * banner currently on screen, and the delayed hide tasks act only while it still points at the
 * banner they were created for. The out-animation starts at 3000 ms and the banner is detached 500
 * ms later, unless exit or the switch button has already removed it.
 */
package com.rensara.sdk.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;

@SuppressLint("NewApi")
public class FloatViewWelcome {
	/**
	 * Set only by showWelcome, so these keep the most recent caller's activity and user info.
	 */
	public static Activity mActivity;
	public static EGSDK.UserInfo mInfo;
	
	private WindowManager wm;
	public View mView;
	private Animation mInAnim;
	private Animation mOutAnim;
	/**
	 * One LayoutParams object is shared by every instance, and attach overwrites each field it
	 * uses on every call.
	 */
	private static WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
	/**
	 * The banner currently attached, or null; every path that detaches it also clears this field.
	 */
	private static FloatViewWelcome mFloatViewWelcome;
	
	public static void showWelcome(Activity activity, EGSDK.UserInfo info) {
		mActivity = activity;
		mInfo = info;
		// KITKAT_WATCH is API 20, so API 20 and later get TYPE_APPLICATION and older versions get
		// TYPE_TOAST.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
			welcomePermission(mActivity, mInfo, WindowManager.LayoutParams.TYPE_APPLICATION);
		else
			welcomePermission(mActivity, mInfo, WindowManager.LayoutParams.TYPE_TOAST);
	}
	
	public static void welcomePermission(final Activity activity, final EGSDK.UserInfo info, final int type) {
		// The Handler is bound to the main looper, so doShowWelcome runs on the UI thread 500 ms
		// later, wherever this was called from.
		Handler handler = new Handler(activity.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				doShowWelcome(activity, info, type);
			}
		}, 500);
	}
	
	public static void doShowWelcome(final Context context, EGSDK.UserInfo info, int type) {
		// The previous banner is removed first, so a second call replaces it instead of stacking a
		// second overlay.
		if (mFloatViewWelcome != null) {
			mFloatViewWelcome.detach();
			mFloatViewWelcome = null;
		}
		
		mFloatViewWelcome = new FloatViewWelcome();
		mFloatViewWelcome.attach(context, type);
		
		// The name falls back from account to thirdNickName to the guest string, e.g. account
		// null, thirdNickName "Kay", isnew false gives "Kay , " followed by the welcome-back
		// string.
		String account = info.account;
		if (account == null) {
			if (info.thirdNickName == null) {
				int resID = context.getResources().getIdentifier("eg_string_user_guest", "string", context.getPackageName());
				account = context.getString(resID);
			} else {
				account = info.thirdNickName;
			}
		}
		
		// Resources are looked up by name in the host package at runtime, so the layout, strings,
		// ids and animations must exist there under exactly these names.
		int resNew = context.getResources().getIdentifier("eg_string_welcome_new",
				"string", context.getPackageName());
		int resBack = context.getResources().getIdentifier("eg_string_welcome_back",
				"string", context.getPackageName());

		String result = account + " , " + context.getResources().getString(
				info.isnew ? resNew : resBack);

		TextView textView = (TextView) mFloatViewWelcome.mView.findViewById(context
				.getResources().getIdentifier("eg_user_welcome_text", "id",
						context.getPackageName()));
		textView.setText(result);

		View view = mFloatViewWelcome.mView.findViewById(context.getResources()
				.getIdentifier("eg_user_welcome", "id",
						context.getPackageName()));
		Animation inAnim = AnimationUtils.loadAnimation(context,
				context.getResources().getIdentifier("eg_user_welcome_in",
						"anim", context.getPackageName()));
		view.startAnimation(inAnim);
		mFloatViewWelcome.mInAnim = inAnim;
		
		Button btn = (Button) mFloatViewWelcome.mView.findViewById(context.getResources()
				.getIdentifier("eg_user_welcome_switch_btn", "id",
						context.getPackageName()));
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the field first also turns any pending hide tasks into no-ops, since
				// they compare against it.
				if (mFloatViewWelcome != null) {
					mFloatViewWelcome.detach();
					mFloatViewWelcome = null;
				}
				
				EGSDKImpl.getInstance().switchAccount();
			}
		});
		
		// The banner is captured here so the delayed tasks touch it only if no newer banner or
		// exit has replaced or cleared the field in the meantime.
		final FloatViewWelcome shown = mFloatViewWelcome;
		final Handler handler = new Handler(context.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mFloatViewWelcome == shown) {
					View view = mFloatViewWelcome.mView.findViewById(context.getResources()
							.getIdentifier("eg_user_welcome", "id",
									context.getPackageName()));
					Animation outAnim = AnimationUtils.loadAnimation(context,
							context.getResources().getIdentifier("eg_user_welcome_out",
									"anim", context.getPackageName()));
					view.startAnimation(outAnim);
					mFloatViewWelcome.mOutAnim = outAnim;
					
					// The second delay gives the out-animation 500 ms before the view is removed.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mFloatViewWelcome == shown) {
								mFloatViewWelcome.detach();
								mFloatViewWelcome = null;
							}
						}
					}, 500);
				} else {
					return;
				}
			}
		}, 3000);
	}
	
	/**
	 * Does nothing when no banner is attached.
	 */
	public static void exit() {
		if (mFloatViewWelcome != null) {
			mFloatViewWelcome.detach();
			mFloatViewWelcome = null;
		}
	}
	
	public View findViewById(int id) {
		return mView.findViewById(id);
	}
	
	/**
	 * Must run before mView is used, because it inflates the layout with no parent and adds it at
	 * the top centre with WRAP_CONTENT size.
	 */
	public void attach(Context mContext, int type) {
		wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

		wmParams.type = type;
		wmParams.token = null; // the activity's window manager gives this activity's token
		wmParams.format = PixelFormat.RGBA_8888;
		// NOT_FOCUSABLE keeps key input with the activity, and NOT_TOUCH_MODAL lets touches
		// outside the banner reach the windows behind it.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(mContext.getResources()
				.getIdentifier("eg_user_welcome", "layout", mContext.getPackageName()), null);

		wmParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		wm.addView(mView, wmParams);
	}
	
	/**
	 * Requires a prior attach, since wm and mView are set there; animations are cancelled before
	 * the view is removed.
	 */
	public void detach() {
		if (mInAnim != null) {
			mInAnim.cancel();
		}
		if (mOutAnim != null) {
			mOutAnim.cancel();
		}
		wm.removeView(mView);
	}
}
