/*
 * Base for the SDK's fragments: onCreate captures the host activity and its Resources so
 * subclasses can resolve layouts, strings and drawables by name. It logs lifecycle steps, offers a
 * shared login callback, and swaps in an English back-button image for locales other than zh-CN.
 * Subclasses may use context and res only from onCreate onward.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

@SuppressLint("NewApi")
public class BaseFragment extends Fragment {

    private static String TAG = BaseFragment.class.getSimpleName();
    protected Activity context;
    protected Resources res;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EGUtil.log(TAG, "--->onCreate");
        // Set here rather than in the constructor because getActivity is null until the fragment
        // is attached; onCreateView in subclasses runs after this.
        this.context = getActivity();
        this.res = context.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EGUtil.log(TAG, "--->onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EGUtil.log(TAG, "--->onActivityCreated");
    }

    /**
     * On success marks first launch done, enables auto-login, closes the activity and reports
     * through onUiLoginDone; on failure disables auto-login and starts the SDK login again.
     */
    public EGSDK.LoginCallback mFastLoginCallback = new EGSDK.LoginCallback() {

        @Override
        public void onLoginResult(int state, EGSDK.UserInfo result) {
            EGUtil.log(TAG, TAG + "loginInUI:code=" + state);
            UiUtil.dissmissLoading(context);
            if (state == 0) {
                EGPreference.saveString(EGSDKImpl.getInstance().getContext(),
                        EGPreference.EG_SDK_ISFIRST, "nofirst");
                EGSDKMgr.getInstance().setAutoLogin(getActivity(), true);
                context.finish();
                EGSDKMgr.getInstance().onUiLoginDone(state, result);
            } else {
                EGSDKMgr.getInstance().setAutoLogin(getActivity(), false);
                EGSDKImpl.getInstance().login();
                // The message is shown only while the fragment is still attached to an activity.
                if (getActivity() != null) {
                    UiUtil.showToast(context, StateCodeUtil.getStringByCode(getActivity(), state));
                }
            }
        }
    };

    // Non-Chinese locales get the English back button image
    public void setBackImage(ImageButton btn) {
        // The drawable is loaded on every call even though zh-CN keeps the layout's own image.
        Drawable backImage = res.getDrawable(res.getIdentifier("eg_new_findpwd_back_bg_english",
                "drawable", context.getPackageName()));
        // Comparison ignores case, so "zh-cn" keeps the default while "zh-TW" or "en" get the
        // English image.
        if (!EGUtil.getLanguage(context).equalsIgnoreCase("zh-CN")) {
            btn.setBackground(backImage);
        }
    }
}
