/*
 * Binds an email address to the current user: the commit button checks the address format locally,
 * shows a loading dialog and sends the binding request. The callback closes the dialog on every
 * outcome, shows a dedicated message when the address is already bound, and otherwise shows the
 * mapped error text. On success it closes the host activity and reports the user info with
 * emailBound set through EGSDKMgr; the back button reports a cancel instead.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BandingEmailFragment extends BaseFragment {

    private static String TAG = "BandingEmailFragment";
    private EditText emailAddr;
    private ImageButton backBtn;
    private Button commitBtn;
    private Activity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = View.inflate(context,
                res.getIdentifier("eg_new_account_bind_email_fragment_layout", "layout", context.getPackageName()),
                null);
        emailAddr = (EditText) view.findViewById(res.getIdentifier("eg_new_account_bind_et_email_add", "id",
                context.getPackageName()));
        backBtn = (ImageButton) view.findViewById(res.getIdentifier("eg_new_account_bind_email_back_btn", "id",
                context.getPackageName()));
        commitBtn = (Button) view.findViewById(res.getIdentifier("eg_new_account_bind_email_btn", "id",
                context.getPackageName()));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListeners();
        // Runs after the views exist and relies on context and res having been set by the base
        // class in onCreate.
        setBackImage(backBtn);
    }

    private void initListeners() {
        EGUtil.log(TAG, "initListeners...");
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) { // 返回 操作
                mActivity.finish();
                // Closing without binding is reported as a cancel, matching the other bind
                // screens.
                EGSDKMgr.getInstance().notifyBindFinalResult(EGSDKMgr.CODE_BIND_CANCEL, null);
            }
        });

        commitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {// 提交 操作
                // Trimmed so leading or trailing spaces typed by the user do not make a valid
                // address fail the pattern.
                String email = emailAddr.getText().toString().trim();
                String regEx = "(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(email);
                if (TextUtils.isEmpty(email) || !m.matches()) {
                    UiUtil.showToast(context, res.getString(res.getIdentifier(
                            "eg_new_string_email_chgpwd_tip2", "string", context.getPackageName())));
                    return;
                }
                UiUtil.showLoading(
                        context,
                        res.getString(res.getIdentifier("eg_string_user_login_loading",
                                "string", context.getPackageName())));
                // The loading dialog opened just above is closed first thing in the callback.
                NetWorkMgr.getInstance().doBindingEmail(email, bindEmailCallback);
            }

        });
    }

    private NetWorkMgr.EGNetCallBack bindEmailCallback = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int state, NetWorkMgr.NetworkResult result) {
            UiUtil.dissmissLoading(context);
            if (state != 0) {
                // Already-bound gets its own message instead of the generic state-code text.
                if (state == EGSDKMgr.ALREADY_BINDED) {
                    UiUtil.showToast(context, res.getString(res.getIdentifier(
                            "eg_new_string_already_bind", "string", context.getPackageName())));
                } else {
                    UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, state));
                }
            } else {
                UiUtil.showToast(
                        context,
                        res.getString(res.getIdentifier("eg_new_account_binding_email_success",
                                "string", context.getPackageName())));
                mActivity.finish();
                // Assumes a logged-in user so getUserInfo returns an object; emailBound is set on
                // it before it is passed to the bind listener.
                EGSDK.UserInfo userInfo = EGSDKMgr.getInstance().getUserInfo();
                userInfo.emailBound = true;
                EGSDKMgr.getInstance().notifyBindFinalResult(EGSDKMgr.CODE_BIND_EMAIL_SUCCESS, userInfo);
            }

        }
    };

}
