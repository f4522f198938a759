/*
 * Shows the first login screen, with account login, quick device login and a Facebook button that
 * can be hidden or shown. Each login button stores its choice in loginType and calls loginType().
 * That method runs the chosen login at once if the required permissions are held; otherwise it
 * asks for them, and onRequestPermissionsResult runs the same choice once they are granted. Quick
 * and Facebook logins record a last-login type and share one network callback, while account login
 * only opens the "Login" page. changeHeaderListeners makes the header's two tabs restyle
 * themselves and switch pages.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PermissionUtils;
import com.rensara.utils.UiUtil;

/**
 * Title:  LoginEntryNewFragment
 * 
 */
public class LoginEntryNewFragment extends BaseFragment{
    private static String TAG = LoginEntryNewFragment.class.getSimpleName();
    private View view;
    private ImageButton facebookLogin, entry_back, controlImage;
    private Button egLogin, fastLogin;
    private LinearLayout controlfb;
    private Activity mActivity;
    /**
     * Defaults to "eg", so any value other than "fast" or "fb" falls through to account login in
     * both dispatchers.
     */
    private String loginType = "eg";
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        view = View.inflate(context, res.getIdentifier("eg_new_account_first_login_fragment_layout", "layout", context.getPackageName()),
                null);

        // Views are found by resource name at run time, so these ids must match the layout
        // inflated above.
        egLogin = (Button) view.findViewById(res.getIdentifier("eg_new_login_entry_eglogin", "id", context.getPackageName()));
        fastLogin = (Button) view.findViewById(res.getIdentifier("eg_new_login_entry_firstlogin", "id", context.getPackageName()));
        controlfb = (LinearLayout) view.findViewById(res.getIdentifier("eg_new_entry_login_otherlogin_ll", "id", context.getPackageName()));
        facebookLogin = (ImageButton) view.findViewById(res.getIdentifier("eg_new_login_entry_facebook", "id", context.getPackageName()));

        controlImage = (ImageButton) view.findViewById(res.getIdentifier("eg_new_entry_login_otherlogin_ll_image", "id", context.getPackageName()));
        entry_back = (ImageButton) view.findViewById(res.getIdentifier("eg_new_login_entry_back", "id", context.getPackageName()));

        return view;
    }
    
    /**
     * 权限申请回调
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code sent by loginType() is handled here; any other code goes to the
        // base handling.
        switch (requestCode) {
            case PermissionUtils.RC_MUST_PERS:
                // Runs the login type chosen before the permission prompt, so loginType must
                // already be set when the request goes out.
                if (PermissionUtils.checkRequestResultGranted(permissions, grantResults)) {//申请权限通过
                    //点击登录类型
                    if ("fast".equals(loginType)) {
                        // No login starts while the permission request is pending, so this is
                        // where a login begun without permissions continues.
                        fastLogin();
                    } else if ("fb".equals(loginType)) {
                        fbLogin();
                    } else {
                        egLogin();
                    }
                } else {// 用户点击禁止
                    // When denied, settings are offered only if some required permission can no
                    // longer be asked for. Otherwise nothing more happens, and the next tap on a
                    // login button asks again.
                    if (PermissionUtils.somePermissionPermanentlyDenied(this, PermissionUtils.MUST_PERMISSIONS)) {//用户选择不再询问
                        PermissionUtils.showAppSettingsDialog(mActivity);// 权限不允许，弹出设置页面提示
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
    
    /**
     *点击登录之后进入相关的页面
     */
    private void loginType() {
        // This branch and the permission callback pick the login with the same three-way test, so
        // a new login type must be added to both.
        if (PermissionUtils.hasPermissions(getContext(), PermissionUtils.MUST_PERMISSIONS)) {//检查app权限
            if ("fast".equals(loginType)) {//快速登录
                fastLogin();
            } else if ("fb".equals(loginType)) {//facebook登录
                fbLogin();
            } else {//eg账号登录
                egLogin();
            }
        } else {
            // The explanation text comes from a string resource looked up through the activity's
            // package name.
            PermissionUtils.requestPermissions(
                    this,
                    getResources().getString(
                            getResources().getIdentifier("eg_string_user_permission_tips_content", "string", getActivity().getPackageName())),
                    PermissionUtils.RC_MUST_PERS,
                    PermissionUtils.MUST_PERMISSIONS);
        }
    }
    
    private void fbLogin() {
        // The values 1 and 2 passed to setLastLoginType tell Facebook and quick logins apart. Both
        // send their result to mFastLoginCallback, but unlike fastLogin this path opens no loading
        // view first.
        EGSDKMgr.getInstance().setLastLoginType(2);
        NetWorkMgr.getInstance().loginFastFbInternal(mFastLoginCallback);
    }
    
    private void fastLogin() {
        EGSDKMgr.getInstance().setLastLoginType(1);
        UiUtil.showLoading(context, res.getString(res.getIdentifier(
                "eg_string_user_login_loading", "string", context.getPackageName())));
        NetWorkMgr.getInstance().loginFastDeviceInternal(mFastLoginCallback);
    }
    
    private void egLogin() {
        // Account login makes no network call here; it only switches the dialog activity to the
        // "Login" page.
        NewMainDialogActivity.getInstance().createFragmentForDialog("Login");
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initListeners runs before super.onActivityCreated and changeHeaderListeners after it,
        // and both rely on the views found in onCreateView.
        initListeners();
        super.onActivityCreated(savedInstanceState);
        changeHeaderListeners();
    }

    @SuppressLint("NewApi")
    private void initListeners() {
        EGUtil.log(TAG, TAG + "--------->initListeners");
        // Auto login is turned off as soon as this screen sets up its listeners, using the
        // activity captured in onCreateView.
        EGSDKMgr.getInstance().setAutoLogin(mActivity, false);
        final Drawable other_loginnone = res.getDrawable(res.getIdentifier("eg_new_account_otherlogin_none", "drawable", context.getPackageName()));
        final Drawable other_loginshow = res.getDrawable(res.getIdentifier("eg_new_account_otherlogin_other", "drawable", context.getPackageName()));
        egLogin.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                EGUtil.log(TAG, TAG + "---- egLogin");
                loginType = "eg";
                loginType();
            }
        });
        fastLogin.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Log.i(TAG, TAG + "---- fastLogin");
                loginType = "fast";
                loginType();
            }
        });
        controlfb.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Log.i(TAG, TAG + "---- controlfb");
                // The toggle state is kept in the view's tag. It starts unset, which counts as
                // shown, so the first tap sets "no", swaps the icon and hides the Facebook button.
                // The next tap sets "yes" and shows it again.
                if (!"no".equals(controlfb.getTag())) {
                    controlfb.setTag("no");
                    controlImage.setBackground(other_loginshow);
                    facebookLogin.setVisibility(View.GONE);
                } else {
                    controlfb.setTag("yes");
                    controlImage.setBackground(other_loginnone);
                    facebookLogin.setVisibility(View.VISIBLE);
                }
            }
        });
        
        facebookLogin.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Log.i(TAG, TAG + "---- facebookLogin");
                loginType = "fb";
                loginType();
            }
        });
    }
    
    @SuppressLint("NewApi")
    private void changeHeaderListeners(){
        // Header views, drawables and colours are looked up once and captured by the two handlers
        // below. Each tap restyles both tabs: the tapped side gets the selected background, icon
        // and colour, and the other side loses its background and gets the unselected icon and
        // colour.
        final LinearLayout left_ll = (LinearLayout)view.findViewById(res.getIdentifier("eg_new_fragment_header_left_btn", "id", context.getPackageName()));
        final ImageView left_image = (ImageView)view.findViewById(res.getIdentifier("eg_new_fragment_header_left_image", "id", context.getPackageName()));
        final TextView left_tv = (TextView)view.findViewById(res.getIdentifier("eg_new_fragment_header_left_tv", "id", context.getPackageName()));
        
        final LinearLayout right_ll = (LinearLayout)view.findViewById(res.getIdentifier("eg_new_fragment_header_right_btn", "id", context.getPackageName()));
        final ImageView right_image = (ImageView)view.findViewById(res.getIdentifier("eg_new_fragment_header_right_image", "id", context.getPackageName()));
        final TextView right_tv = (TextView)view.findViewById(res.getIdentifier("eg_new_fragment_header_right_tv", "id", context.getPackageName()));
        final Drawable drawable_blue = res.getDrawable(res.getIdentifier("eg_new_login_unselected_logo", "drawable", context.getPackageName()));
        final Drawable drawable_write = res.getDrawable(res.getIdentifier("eg_new_login_selected_logo", "drawable", context.getPackageName()));
        final int selected = res.getColor(res.getIdentifier("eg_new_fragment_header_right_tv_selected", "color", context.getPackageName()));
        final int unSelected = res.getColor(res.getIdentifier("eg_new_fragment_header_right_tv_unselected", "color", context.getPackageName()));
        final Drawable bg_selected = res.getDrawable(res.getIdentifier("eg_new_login_header_selected", "drawable", context.getPackageName()));

        left_ll.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                left_ll.setBackground(bg_selected);
                left_image.setBackground(drawable_write);
                left_tv.setTextColor(selected);
                
                right_ll.setBackground(null);
                right_image.setBackground(drawable_blue);
                right_tv.setTextColor(unSelected);
                
                // Only a stored value of exactly "nofirst" sends the left tab to the "Login" page;
                // any other value opens the "Loginentry" page.
                String firstLogin = EGPreference.readString(EGSDKImpl.getInstance().getContext(), EGPreference.EG_SDK_ISFIRST);
                if (!firstLogin.equals("nofirst")) {
                    NewMainDialogActivity.getInstance().createFragmentForDialog("Loginentry");
                } else {
                    NewMainDialogActivity.getInstance().createFragmentForDialog("Login");
                }
            }
        });
        right_ll.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                right_ll.setBackground(bg_selected);
                right_image.setBackground(drawable_write);
                right_tv.setTextColor(selected);
                
                left_ll.setBackground(null);
                left_image.setBackground(drawable_blue);
                left_tv.setTextColor(unSelected);
                // The right tab always opens the "Reg" page, without the permission check the
                // login buttons use.
                NewMainDialogActivity.getInstance().createFragmentForDialog("Reg");
            }
        });
    }
}
