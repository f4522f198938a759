/*
 * Shows the screen reached after account binding, whose single button asks NewMainDialogActivity
 * to swap in the "GooglePay" fragment. The layout and button are looked up by resource name when
 * the view is created, and the click listener is attached once the activity exists.
 */
package com.rensara.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rensara.sdk.activity.NewMainDialogActivity;

/**
 * 绑定之后的EGFragment，点击继续跳转到支付
 *
 */
public class EGBandingNewFragment extends BaseFragment {

    private View view;
    private Button payContinue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = View.inflate(context, res.getIdentifier("eg_new_pay_gamepay_banding_fragment_layout", "layout", context.getPackageName()), null);
        payContinue = (Button) view.findViewById(res.getIdentifier("eg_new_pay_banding_success_btn", "id", context.getPackageName()));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListeners();
    }

    private void initListeners(){
        payContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigation goes through the activity's shared instance by fragment key, not
                // through this fragment's own manager.
                NewMainDialogActivity.getInstance().createFragmentForDialog("GooglePay");
            }
        });
    }
}
