/*
 * Hosts the SDK's login, account and payment screens as fragments swapped inside one fixed-size
 * landscape dialog. The "Action" intent extra maps to a scene id, FragmentFactory builds the
 * fragment, and updateAllFragment puts it in the frame. A Stack records earlier screens for goBack
 * according to each switch's stack mode. The static mInstance lets other code reach the live
 * dialog. The Fb helper is given this activity while it is open and the SDK context after it is
 * destroyed.
 */
package com.rensara.sdk.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.fragment.BaseFragment;
import com.rensara.sdk.mgr.FragmentFactory;
import com.rensara.sdk.third.fbv4.Fb;
import com.rensara.utils.EGUtil;

import java.util.Stack;

public class NewMainDialogActivity extends FragmentActivity {
	/**
	 * Set in onCreate and onResume. It is cleared in onDestroy only when it still points at this
	 * instance, so destroying an older dialog does not clear a newer one.
	 */
	private static NewMainDialogActivity mInstance;
	
	protected static final String TAG ="NewMainLoginActivity";
	private Stack<BaseFragment> stack = null;
	private FragmentManager fragmentManager;
	private BaseFragment mLastFrag;


	public static NewMainDialogActivity getInstance(){
		return mInstance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        setFinishOnTouchOutside(false);
        setContentView(getResources().getIdentifier("eg_new_account_fragment_layout", "layout", getPackageName()));

        mInstance = this;
        stack = new Stack<BaseFragment>();
        fragmentManager = getSupportFragmentManager();
        changeDialogSize();

        Fb.getInstance().setActivity(this);
                
		// The initial scene is built only on a fresh start, not when the activity is recreated
		// with saved state.
		if (savedInstanceState == null) {
			parseIntent(getIntent());
		}
	}

	private void parseIntent(Intent intent) {
		String action = intent.getStringExtra("Action");
		createFragmentForDialog(action);
	}
	
	public void goBack() {
		// Needs at least two entries: it pops the current screen and shows the one beneath. For
		// example, [login, forgetPwd] becomes [login] and login is shown. With fewer entries it
		// does nothing.
		if (stack.size() >= 2) {
			stack.pop();
			BaseFragment temp = stack.peek();
			updateAllFragment(temp);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The callback fires after the framework's default back handling, which finishes this
		// activity.
		EGSDKImpl.getInstance().setUserCancelCallback();
	}

	
	public void switchDialog(int curSceneId, int stackMode){
		BaseFragment temp = FragmentFactory.createNewFragment(curSceneId);
		// Mode 0 records nothing, 1 pushes the new fragment, and 2 first pushes the fragment being
		// replaced. For example, ForgetPwd (mode 2) opened from the login scene leaves [login,
		// forgetPwd], so goBack returns to login.
		if(stackMode > 1){
			stack.add(mLastFrag);
		}
		if(stackMode > 0){
			stack.add(temp);
		}
		updateAllFragment(temp);
	}
	
	/*
	 * action will be "Reg" "Login" "Loginentry" "GooglePay" "EGPointEnoughPay" "BandingSuccess" "Recharge" 
	 * 区分返回按钮，原来的Activity跳转，stack-》pop，现在的dialog改变内容，需要记录dialog类型
	 * */
	public void createFragmentForDialog(String action){
		EGUtil.log(TAG,TAG+"--------->"+action);
		// A null action falls back to the Loginentry scene 101; an unrecognised action switches
		// nothing and leaves the current frame as it is.
		if(action==null || action.contentEquals("Loginentry")){
			switchDialog(101, 0);
		}else if(action.contentEquals("Login")){
			switchDialog(102, 0);
		}else if(action.contentEquals("Reg")){
			switchDialog(103, 0);
		}else if(action.equals("ForgetPwd")){
			switchDialog(1101, 2);
		}else if(action.equals("Phone")){
			switchDialog(1102, 1);
		}else if(action.equals("Email")){
			switchDialog(1103, 1);
		}else if(action.equals("PhoneChangePwd")){
			switchDialog(1104, 1);
		}else if(action.equals("GooglePay")){
			// Restyles the dialog header with the payment background before showing the pay scene.
			changePaymentDialogHeader();
			switchDialog(2101, 0);
		}else if(action.equals("EGPointEnoughPay")){
			switchDialog(2102, 0);
		}else if(action.equals("BandingSuccess")){
			switchDialog(2103, 0);
		}else if(action.equals("Recharge")){
			switchDialog(2104, 0);
		}else if(action.equals("Banding")){
			switchDialog(2105, 0);
		}else if(action.equals("BindAccount")){
			switchDialog(2106, 0);
		}else if(action.equals("BindEmail")){
			switchDialog(2107, 0);
		}
	}
	
	public void createFragmentForDialog(String action,boolean isBackPressed){
		if(isBackPressed){
			// Clearing the stack first means screens opened before this switch can no longer be
			// reached through goBack.
			stack.clear();
		}
		createFragmentForDialog(action);
	}

	
	private void changePaymentDialogHeader(){
		LinearLayout header = (LinearLayout) findViewById(getResources().getIdentifier("eg_new_account_login_ll", "id", getPackageName()));
		header.setBackgroundResource(getResources().getIdentifier("eg_new_pay_bg", "drawable", getPackageName()));
	}

	private void updateAllFragment(BaseFragment curFragment){
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// The outgoing fragment is removed and the new one replaces the frame's content in one
		// transaction. commitAllowingStateLoss lets this run after state is saved, at the cost
		// that the change may not survive a restore.
		if(mLastFrag != null){
			transaction.remove(mLastFrag);
		}		
		mLastFrag = curFragment;
		if(mLastFrag != null){
			transaction.replace(getResources().getIdentifier("eg_new_account_login_frame", "id", getPackageName()), curFragment);
		}
		transaction.commitAllowingStateLoss();
	}
	
	private void changeDialogSize(){
		LinearLayout root = (LinearLayout)findViewById(getResources().getIdentifier("eg_new_account_login_ll", "id", getPackageName()));
		
		EGUtil.log(TAG,TAG+"--------->changeDialogSize");
		// The cast requires the root view's parent to be a FrameLayout.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) root.getLayoutParams();
        float density = getDensity();
		// Converts dp to pixels and rounds with +0.5. At density 2.0: 294*2+0.5 = 588.5 gives 588
		// px high, and 418*2+0.5 = 836.5 gives 836 px wide.
		layoutParams.height = (int)(294 * density + 0.5f);
		layoutParams.width = (int)(418 * density + 0.5f);
		
		root.setLayoutParams(layoutParams);
		
	}
	
	private float getDensity() {
        DisplayMetrics metrics = new DisplayMetrics();
        
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.density;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to Fb so that its login flow, started from this activity, can
		// complete.
		Fb.getInstance().onActivityResult(requestCode, resultCode, data);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reasserts this instance when it returns to the foreground, in case another dialog
		// replaced the static reference.
		mInstance = this;
	}

	@Override
	public void onDestroy() {

		if (stack != null) {
			stack = null;
		}
		// The Fb helper is then pointed back at the SDK's main context, because this activity is
		// going away.
		if (mInstance == this) {
			mInstance = null;
		}

		//设置Facebook使用的context，切换到主activity
		Fb.getInstance().setActivity(
				EGSDKImpl.getInstance().getContext());
		super.onDestroy();
	}

}
