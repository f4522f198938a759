/*
 * Maps numeric screen ids to new fragment instances for the dialog's screens. The groups are 1xx
 * for login and registration, 11xx for password recovery and 21xx for payment and binding screens.
 * Each call builds a fresh fragment, so no instance is shared between calls.
 */
package com.rensara.sdk.mgr;

import com.rensara.sdk.fragment.BandingEGAccountFragment;
import com.rensara.sdk.fragment.BandingEmailFragment;
import com.rensara.sdk.fragment.BaseFragment;
import com.rensara.sdk.fragment.ChooseWhichPaymentFragment;
import com.rensara.sdk.fragment.EGBandingNewFragment;
import com.rensara.sdk.fragment.EGNewLoginFragment;
import com.rensara.sdk.fragment.FindEmailNewFragment;
import com.rensara.sdk.fragment.FindPhoneNewFragment;
import com.rensara.sdk.fragment.FindPwdPhoneNewFragment;
import com.rensara.sdk.fragment.FindPwdStyleNewFragment;
import com.rensara.sdk.fragment.GameNewPayInputPwdFragment;
import com.rensara.sdk.fragment.LoginEntryNewFragment;
import com.rensara.sdk.fragment.RechargeAndBuyNewFragment;
import com.rensara.sdk.fragment.RegBandingEGAccountFragment;
import com.rensara.sdk.fragment.RegNewFragment;

public class FragmentFactory {
    /**
     * Any id not listed, for example 104 or 2108, falls to default and returns null, so callers
     * must check the result before using it.
     */
    public static BaseFragment createNewFragment(int id){
        BaseFragment frg = null;
        // The ids are plain int literals, so a caller must pass exactly these values; a
        // neighbouring number, such as 1105, matches nothing.
        switch (id) {
            case 101:
                frg = new LoginEntryNewFragment();
                break;
            case 102://通过邮箱登陆
                frg = new EGNewLoginFragment();
                break;
            case 103:
                frg = new RegNewFragment();
                break;
            case 1101://找回密码
                frg = new FindPwdStyleNewFragment();
                break;
            case 1102://通过手机找回密码
                frg = new FindPhoneNewFragment();
                break;
            case 1103://通过邮箱找回密码
                frg = new FindEmailNewFragment();
                break;
            case 1104://手机找回密码修改密码
                frg = new FindPwdPhoneNewFragment();
                break;
            case 2101://选择支付
                frg = new ChooseWhichPaymentFragment();
                break;
            case 2102://充值与购买确定
                frg = new GameNewPayInputPwdFragment();
                break;
            case 2103://绑定支付确定
                frg = new EGBandingNewFragment();
                break;
            case 2104:
                frg = new RechargeAndBuyNewFragment();
                break;
            case 2105:
                frg = new RegBandingEGAccountFragment();
                break;
            case 2106:
                frg = new BandingEGAccountFragment();
                break;
            case 2107:
                frg = new BandingEmailFragment();
                break;
            default:
                break;
        }

        return frg;
    }
}
