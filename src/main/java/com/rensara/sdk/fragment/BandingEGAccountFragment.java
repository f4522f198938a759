/*
 * Registers a new account from a typed name and password and then logs in with the same
 * credentials, all from one bind screen. The register button validates input locally and blocks
 * the request only when the terms toggle is explicitly off, then shows a loading dialog that stays
 * up through both network calls. The click handler saves account and pwd into fields because the
 * asynchronous callback reads them later to build the login request and the stored account. On
 * login success the account becomes the default, auto-login is enabled, the host activity closes
 * and the bind result is reported; the close button reports a cancel instead.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.rensara.sdk.activity.DisclaimersNewActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;
import com.facebook.appevents.AppEventsLogger;

/**
 * Keeps lint from flagging API-level use such as View.setBackground on the terms toggle.
 */
@SuppressLint("NewApi")
public class BandingEGAccountFragment extends BaseFragment {

    private static String TAG = "BandingEGAccountFragment";
    private EditText pwdEt;
    private EditText accountEt;
    private Button bandingBtn;
    private Button serviceBtn;
    private ImageView selectIb;
    private View view;
    private Activity mActivity;
    /**
     * Filled on each register click and read later by the network callback, so the values must not
     * change between the two.
     */
    private String pwd;
    private ImageView closeBtn;
    private String account;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mActivity and the inherited context both come from getActivity, so they refer to the
        // same host activity.
        mActivity = getActivity();
        // Layout and view ids are resolved by name at run time, so renaming a resource only fails
        // at run time, not at compile time.
        view = View.inflate(context, res.getIdentifier("eg_new_account_banding_eg_fragment_layout", "layout",
                context.getPackageName()), null);
        bandingBtn = (Button) view.findViewById(res.getIdentifier("eg_new_pay_reg_or_banding_btn", "id",
                context.getPackageName()));
        serviceBtn = (Button) view.findViewById(res.getIdentifier("eg_new_pay_reg_banding_service_btn", "id",
                context.getPackageName()));
        selectIb = (ImageView) view.findViewById(res.getIdentifier("eg_new_pay_reg_banding_select_ib", "id",
                context.getPackageName()));
        pwdEt = (EditText) view.findViewById(res.getIdentifier("eg_new_pay_reg_banding_input_pwd_et", "id",
                context.getPackageName()));
        accountEt = (EditText) view.findViewById(res.getIdentifier("eg_new_pay_reg_banding_account_et", "id",
                context.getPackageName()));
        closeBtn = (ImageView) view.findViewById(res.getIdentifier("eg_new_bind_eg_close_btn", "id",
                context.getPackageName()));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here, after onCreateView has found every view, so none of the
        // fields is still unset.
        initListeners();
    }

    private void initListeners() {
        EGUtil.log(TAG, "initListeners...");
        bandingBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pwd = pwdEt.getText().toString();
                account = accountEt.getText().toString();
                // A null result means account and password passed the local checks; any other
                // value is the message to show.
                String strTips = EGUtil.checkRegisterPwd(context, account, pwd);
                if (strTips == null) {
                    // Only an explicit "no" tag blocks; unless the layout sets a tag, the toggle
                    // starts with null, which counts as accepted.
                    if (!"no".equals(selectIb.getTag())) {
                        UiUtil.showLoading(context, res.getString(res.getIdentifier("eg_string_user_login_loading",
                                "string", context.getPackageName())));
                        // The password leaves the device only as its MD5 hash; the loading dialog
                        // is dismissed inside the callback.
                        NetWorkMgr.getInstance().doBindingRegister(account,
                                EGUtil.md5(pwd), callback);
                    } else {
                        UiUtil.showToast(context, res.getIdentifier("eg_string_user_reg_not_checked_hint", "string",
                                context.getPackageName()));
                    }

                } else {
                    UiUtil.showToast(context, strTips);
                }
            }
        });

        // Both drawables are loaded once here and reused on every toggle tap.
        final Drawable selected = res.getDrawable(res.getIdentifier("eg_new_reg_fuwu_selected_gb",
                "drawable", context.getPackageName()));
        final Drawable unSelected = res.getDrawable(res.getIdentifier("eg_new_reg_fuwu_unselected_gb",
                "drawable", context.getPackageName()));
        selectIb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any tag other than "yes", including the initial null, switches to selected, so
                // the first tap selects and the second deselects.
                if (!"yes".equals(selectIb.getTag())) {
                    selectIb.setTag("yes");
                    selectIb.setBackground(selected);
                } else {
                    selectIb.setTag("no");
                    selectIb.setBackground(unSelected);
                }
            }
        });
        serviceBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DisclaimersNewActivity.class);
                context.startActivity(intent);
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports a cancel to the SDK manager so the caller learns the bind flow ended
                // without a result.
                mActivity.finish();
                EGSDKMgr.getInstance().notifyBindFinalResult(EGSDKMgr.CODE_BIND_CANCEL, null);
            }
        });
    }

    private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int state, NetWorkMgr.NetworkResult result) {
            // A non-zero state means the registration failed, so the dialog is closed here; on
            // zero it stays open for the login call.
            if (state != 0) {
                UiUtil.dissmissLoading(context);
                UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, state));
            } else {
                // Logs in with the account, MD5 of the password, and MD5 of password followed by
                // account; for account "a" and password "p" the third value is the MD5 of "pa".
                NetWorkMgr.getInstance().doLogin(account, EGUtil.md5(pwd),
                        EGUtil.md5(pwd + account), "0", new EGSDK.LoginCallback() {

                            @Override
                            public void onLoginResult(int code, EGSDK.UserInfo userInfo) {
                                UiUtil.dissmissLoading(context);
                                if (code == 0) {
                                    // Saves the same hashes and login type "0" used for the login,
                                    // so later auto-login can replay them.
                                    AccountMgr.Account account2 = new AccountMgr.Account(account,
                                            EGUtil.md5(pwd + account), EGUtil.md5(pwd), "0");
                                    AccountMgr.getInstance(mActivity).addDefault(account2);
                                    EGPreference.saveString(EGSDKImpl.getInstance().getContext(),
                                            EGPreference.EG_SDK_ISFIRST, "nofirst");
                                    EGSDKMgr.getInstance().setAutoLogin(mActivity, true);
                                    EGSDKMgr.getInstance().setLastLoginType(0);
                                    // Finishes before reporting, so the caller's result handler
                                    // runs after the bind screen has been asked to close.
                                    context.finish();
                                    EGSDKMgr.getInstance().notifyBindFinalResult(code, userInfo);
                                    UiUtil.showToast(
                                            context,
                                            context.getResources().getString(
                                                    context.getResources().getIdentifier(
                                                            "eg_new_pay_banding_header", "string",
                                                            context.getPackageName())));
                                    // Records a Facebook App Events completed-registration event
                                    // tagged with the EGAccount method.
                                    AppEventsLogger logger = AppEventsLogger.newLogger(context);
                                    Bundle parameters = new Bundle();
                                    parameters.putString("fb_registration_method", "EGAccount");
                                    logger.logEvent("fb_mobile_complete_registration",
                                            parameters);
                                } else {
                                    // Here the registration has already succeeded but nothing is
                                    // saved locally; only the login error is shown.
                                    UiUtil.showToast(context, StateCodeUtil.getStringByCode(
                                            context, code));
                                }
                            }

                        });

            }

        }
    };

}
