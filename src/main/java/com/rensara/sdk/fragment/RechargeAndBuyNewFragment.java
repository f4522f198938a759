/*
 * Shows the screen used when the points balance is too low for an in-game purchase, with the
 * current balance, a recharge button and a back button. onCreateView finds the views, and
 * onActivityCreated then fills in the balance and wires the buttons, so both steps rely on those
 * lookups. Recharge starts H5PayActivity and finishes context, while back passes the activity to
 * showPayviewByBack.
 */
package com.rensara.sdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rensara.sdk.activity.H5PayActivity;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;

/**
 * Title:  游戏内部购买E点余额不足页面
 * 
 */
public class RechargeAndBuyNewFragment extends BaseFragment {
    
    private TextView egpointTv;
    private View view;
    private Button rechargeBtn;
    private ImageButton backBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = View.inflate(context,
                res.getIdentifier("eg_new_pay_gamepay_notenough_fragment_layout", "layout",
                        context.getPackageName()), null);
        
        egpointTv = (TextView)view.findViewById(res.getIdentifier("eg_new_pay_eg_dian_tv","id",context.getPackageName()));
        rechargeBtn = (Button)view.findViewById(res.getIdentifier("eg_new_pay_recharge2h5_btn","id",context.getPackageName()));
        backBtn = (ImageButton)view.findViewById(res.getIdentifier("eg_new_gamepay_close_img","id",context.getPackageName()));
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initDatas();
        initListeners();
    }
    
        private void initListeners() {
        rechargeBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, H5PayActivity.class);
                context.startActivity(intent);
                // Finishing right after starting the web pay activity takes this screen off the
                // back stack, so leaving that activity does not return here.
                context.finish();
            }
        });
        
        backBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                EGSDKMgr.getInstance().showPayviewByBack(getActivity());
            }
        });
        
    }

    private void initDatas() {
        String eg_dian_str = res.getString(res.getIdentifier("eg_new_pay_tv_eg_dian","string",context.getPackageName()));
        // The "+++" placeholder in the string resource is replaced with the balance held in
        // NetWorkMgr.egpoint when the page opens; it is not refreshed afterwards.
        String egpoint = eg_dian_str.replace("+++", NetWorkMgr.egpoint);
        egpointTv.setText(egpoint);
    }

}
