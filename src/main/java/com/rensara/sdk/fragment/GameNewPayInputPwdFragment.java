/*
 * Runs the in-game payment step where the player spends a points balance by entering a pay
 * password. initDatas fills in the balance and the price from shared pay info, and initListeners
 * wires the confirm and back buttons. On confirm, a saved order id is reused if one exists.
 * Otherwise callback first fetches a new id and stores it, then makes the same spend request, and
 * payCallBack handles its answer. The stored id lives under the key "orderId" and is cleared in
 * onDestroy.
 */
package com.rensara.sdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Map;

/**
 * Title:  游戏内部充值输入支付密码页面
 * 
 */
public class GameNewPayInputPwdFragment extends BaseFragment {
    private static String TAG = "GameNewPayInputPwdFragment";
    
    private TextView amountMoney, egpointTv;
    private EditText pwdEt;
    private Button confirmBtn;
    private View view;
    private String pwd;
    private ImageButton backBtn;
    /**
     * Counts server password errors for this fragment instance; the third one ends the payment as
     * failed.
     */
    private int numberFlag = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = View.inflate(
                context,
                res.getIdentifier("eg_new_pay_egpay_input_fragment_layout", "layout",
                        context.getPackageName()), null);
        
        amountMoney = (TextView)view.findViewById(res.getIdentifier("eg_new_pay_input_orderid_number_tv","id",context.getPackageName()));
        pwdEt = (EditText)view.findViewById(res.getIdentifier("eg_new_pay_egpoint_input_pwd_et","id",context.getPackageName()));
        confirmBtn = (Button)view.findViewById(res.getIdentifier("eg_new_pay_input_ensure_buy_btn","id",context.getPackageName()));
        egpointTv = (TextView)view.findViewById(res.getIdentifier("eg_new_pay_egpoint_remainder_tv","id",context.getPackageName()));
        backBtn = (ImageButton)view.findViewById(res.getIdentifier("eg_new_pay_backImg","id",context.getPackageName()));
        
        
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initDatas();
        initListeners();
    }
    
    private void initListeners() {
        //确认购买点击事件
        confirmBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Kept in a field because callback reads it later, once the order id arrives, to
                // hash and send it.
                pwd = pwdEt.getText().toString();
                if (!TextUtils.isEmpty(pwd)) {
                    // Both bounds are inclusive: 3 and 30 characters pass, while 2 or 31 show the
                    // check tip.
                    if (pwd.length() >= 3 && pwd.length() <= 30) {
                        UiUtil.showLoading(context, res.getString(res.getIdentifier(
                                "eg_string_user_login_loading", "string", context.getPackageName())));
                        // A saved id lets a retry after a wrong password spend against the same
                        // order instead of creating another.
                        String orderId = EGUtil.getOrderId(context, "orderId");
                        EGUtil.log(TAG, "orderId "+orderId);
                        if (!TextUtils.isEmpty(orderId)) { //已经下过单
                            //确认下单
                            NetWorkMgr.getInstance().doResumeEGPoint(orderId, EGUtil.md5(pwd), payCallBack);
                        } else { //没有下过单的
                            //获取服务器订单号
                            NetWorkMgr.getInstance().doGetPurchaseOrderId("110", callback);
                        }
                    } else {
                        UiUtil.showToast(context, res.getIdentifier(
                                "eg_new_pay_input_pwd_check_tip", "string", context.getPackageName()));
                    }
                } else {
                    UiUtil.showToast(context, res.getIdentifier(
                            "eg_new_pay_input_pwd_isnull_tip", "string", context.getPackageName()));
                }
            }
            
        });
        
        backBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                EGSDKMgr.getInstance().showPayviewByBack(getActivity());
            }
            
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested on every resume so the password field is ready for typing when the
        // page comes back to the front.
        pwdEt.setFocusable(true);
        pwdEt.setFocusableInTouchMode(true);
        pwdEt.requestFocus();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // An empty id counts as none in the click handler, so the next visit starts with a fresh
        // order.
        EGUtil.setOrderId(context, "orderId", "");
    }
    
    private void initDatas() {
        String eg_dian_str = res.getString(res.getIdentifier("eg_new_pay_tv_eg_dian","string",context.getPackageName()));
        String egpoint = eg_dian_str.replace("+++", NetWorkMgr.egpoint);
        egpointTv.setText(egpoint);
        
        Map<String, String> mPayInfo = EGSDKMgr.getInstance().mPayInfo;
        // If no server price is present, a fetch is started; its answer opens the pay page again
        // with the price, so this one shows no amount.
        if (!mPayInfo.containsKey("server_price") || mPayInfo.get("server_price").isEmpty()) {
            EGSDKImpl.getInstance().getServerPrice("only");
            return;
        }
        //金额显示
        String sPrice = mPayInfo.get("server_price");
        String sOrderIdNumber = res.getString(res.getIdentifier("eg_new_pay_choose_orderId_number", "string", context.getPackageName()));
        // Converts the price to whole minor units. For example, "1.99" gives 1.99 × 100 = 199.0,
        // and the pattern "######" prints "199" with no decimals or grouping. "0.3" gives
        // 30.000000000000004, which still prints "30" because the format rounds to an integer. A
        // price that is not a number makes BigDecimal throw.
        BigDecimal bg = new BigDecimal(sPrice);
        DecimalFormat df = new DecimalFormat("######");
        String pricejiao = df.format(bg.doubleValue() * 100);
        // "+++" in the template gets the price as given, and "---" gets the converted whole-unit
        // value.
        sOrderIdNumber = sOrderIdNumber.replace("+++", sPrice).replace("---", pricejiao);
        amountMoney.setText(sOrderIdNumber);
        EGUtil.log(TAG,"sOrderIdNumber = "+ sOrderIdNumber);
    }

    private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int code, NetWorkMgr.NetworkResult result) {
            // A nonzero code means the order request failed, so the loading view opened on confirm
            // is closed here. On success it stays up until payCallBack runs.
            if (code != 0) {
                UiUtil.dissmissLoading(context);
                UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
            } else {
                String orderId = result.result;
                // Saved before the spend request so a wrong-password retry reuses this order.
                EGUtil.setOrderId(context, "orderId", orderId);
                
                NetWorkMgr.getInstance().doResumeEGPoint(orderId, EGUtil.md5(pwd), payCallBack);
            }

        }
    };
    
    private NetWorkMgr.EGNetCallBack payCallBack = new NetWorkMgr.EGNetCallBack() {
        
        @Override
        public void onResult(int code, NetWorkMgr.NetworkResult result) {
            UiUtil.dissmissLoading(context);
            if (code != 0) {
                if (code == EGSDKMgr.PASSWORD_ERROR) {
                    numberFlag++;
                    // numberFlag passes 2 on the third password error. The final fail result is
                    // then sent and context is finished, and the toast below is still shown. Other
                    // nonzero codes only show their message and leave the count alone.
                    if (numberFlag>2) {
                        EGSDKMgr.getInstance().notifyPayFinalResult(EGSDKMgr.CODE_PAY_FAIL);
                        context.finish();
                    }
                }
                UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
            } else {
                // On success the code itself, 0, is passed on as the final pay result.
                EGSDKMgr.getInstance().notifyPayFinalResult(code);
                context.finish();
            }
        }
    };
}
