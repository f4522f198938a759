/*
 * Shows a payment-method choice screen and wires its three buttons. Layout and views are looked up
 * by resource name in onCreateView, and listeners are attached later in onActivityCreated, so the
 * buttons are non-null when wired. The first button either routes users without a bound account to
 * the "Banding" fragment or shows a loading indicator and requests the point balance through
 * callback. The second hands the shared EGSDKMgr pay info and callback to payGG. The back button
 * finishes the host.
 */
package com.rensara.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * 选择支付类型Fragment
 *
 */
public class ChooseWhichPaymentFragment extends BaseFragment {

    private static String TAG = "ChooseWhichPaymentFragment";

    private View view;
    private Button egPay;
    private Button googlePay;
    private ImageButton backBtn;

    /**
     * Runs when the point-balance request started by the first button finishes; the loading
     * indicator is dismissed first so it never stays up after either outcome.
     */
    private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int state, NetWorkMgr.NetworkResult result) {
            UiUtil.dissmissLoading(context);

            // A nonzero state is an error code, shown as a toast through StateCodeUtil, and the
            // flow stops here.
            if (state != 0) {
                UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, state));
                return;
            }

            EGSDKImpl.getInstance().getServerPrice("yes");

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resources are resolved by name at runtime, so a renamed layout or id yields 0 and
        // inflation or the lookups fail.
        view = View.inflate(context, res.getIdentifier("eg_new_pay_choose_fragment_layout", "layout", context.getPackageName()), null);
        egPay = (Button) view.findViewById(res.getIdentifier("eg_new_choose_payment_egpay_btn", "id", context.getPackageName()));
        googlePay = (Button) view.findViewById(res.getIdentifier("eg_new_choose_payment_google_pay_btn", "id", context.getPackageName()));
        backBtn = (ImageButton) view.findViewById(res.getIdentifier("eg_new_choose_back_img", "id", context.getPackageName()));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListeners();
    }

    private void setDatas() {
        Map<String, String> info = EGSDKMgr.getInstance().mPayInfo;
        String point = info.get("price");

        String content = res.getString(res.getIdentifier("eg_new_pay_choose_orderId_number", "string", context.getPackageName()));
        DecimalFormat df = new DecimalFormat("######0.00");
        // The price is divided by 100 and formatted with two decimals, e.g. "499" gives "4.99"; a
        // non-numeric price throws NumberFormatException.
        String dollar = df.format(Integer.valueOf(point) / 100.0);
        content = content.replace("+++", dollar).replace("---", point + "");

        info.put("payPoint", point);

    }


    private void judgePayway() {
        String egpoint = NetWorkMgr.egpoint;
        int price = Integer.valueOf(EGSDKMgr.getInstance().mPayInfo.get("price"));

        EGSDKMgr.getInstance().mPayInfo.put("egpoint", price + "");
        // Equality counts as enough points, e.g. a price of 500 with a balance of "500" opens
        // "EGPointEnoughPay"; any larger price opens "Recharge".
        if (price <= Integer.valueOf(egpoint)) {
            NewMainDialogActivity.getInstance().createFragmentForDialog("EGPointEnoughPay");
        } else {
            NewMainDialogActivity.getInstance().createFragmentForDialog("Recharge");
        }
    }


    /**
     * 初始化按钮的点击事件
     */
    private void initListeners() {
        egPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EGUtil.log(TAG, TAG + "thirdpay ----> eg pay");

                EGSDK.UserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
                // Only a known user with no account is sent to binding; a null userInfo falls
                // through to the balance request.
                if (userInfo != null && userInfo.account == null) {
                    // 需要绑定账号
                    NewMainDialogActivity.getInstance().createFragmentForDialog("Banding");
                } else {
                    UiUtil.showLoading(context, res.getString(res.getIdentifier("eg_string_user_login_loading", "string", context.getPackageName())));
                    NetWorkMgr.getInstance().doRequestEGPoint(callback);

                }
            }
        });

        googlePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();

                EGUtil.log(TAG, TAG + "thirdpay ----> google pay");

                EGSDKMgr mgr = EGSDKMgr.getInstance();
                // Payment continues with the same pay info map and callback held by EGSDKMgr, so
                // the result reaches whoever set mPayCallback.
                EGSDKImpl.getInstance().payGG(mgr.mPayInfo, mgr.mPayCallback);
                context.finish();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.finish();
            }
        });
    }

}
