/*
 * Maps an integer screen flag to a new instance of the matching login or payment fragment, or to
 * null for a flag it doesn't know. The login screens use flags 101 to 104, 1103, 1105, 2106 and
 * 2107, and the payment screens use 2101 to 2105.
 */
package com.rensara.sdk.mgr;

import com.rensara.sdk.fragment.BaseFragment;
import com.rensara.sdk.fragment.LoginBandingEGAccountFragment;
import com.rensara.sdk.fragment.LoginBandingEmailFragment;
import com.rensara.sdk.fragment.LoginEntryNewFragment;
import com.rensara.sdk.fragment.LoginFindPwdByEmailFragment;
import com.rensara.sdk.fragment.LoginHadAccFragment;
import com.rensara.sdk.fragment.LoginNewLoginFragment;
import com.rensara.sdk.fragment.LoginRegNewFragment;
import com.rensara.sdk.fragment.LoginRelateFragment;
import com.rensara.sdk.fragment.PayBandingEGAccountFragment;
import com.rensara.sdk.fragment.PayBandingSucceseFragment;
import com.rensara.sdk.fragment.PayChoosePaymentFragment;
import com.rensara.sdk.fragment.PayEGPointInputPwdFragment;
import com.rensara.sdk.fragment.PayRechargeEGPointNewFragment;

public class FragmentFactory {
    /**
     * Each call builds a fresh fragment, so no instance is shared between callers; callers must
     * handle a null result, for example for flag 105.
     */
    public static BaseFragment createNewFragment(int flagmentFlag) {
        BaseFragment baseFragment = null;
        switch (flagmentFlag) {

            case 101://新的入口界面
                baseFragment = new LoginEntryNewFragment();
                break;
            case 102:
                baseFragment = new LoginNewLoginFragment();
                break;
            case 103:
                baseFragment = new LoginRegNewFragment();
                break;
            case 104:
                baseFragment = new LoginRelateFragment();
                break;
            // 1105, 2106 and 2107 are login screens even though they sit outside the 10x range, so
            // a flag must match its number exactly.
            case 1105://yijian 登录--有账号绑定
                baseFragment = new LoginHadAccFragment();
                break;
            case 2106://使用SDK账号登陆
                baseFragment = new LoginBandingEGAccountFragment();
                break;
            case 2107://通过邮箱绑定
                baseFragment = new LoginBandingEmailFragment();
                break;
            case 1103:
                baseFragment = new LoginFindPwdByEmailFragment();
                break;

            case 2101:
                baseFragment = new PayChoosePaymentFragment();
                break;
            case 2102:
                baseFragment = new PayEGPointInputPwdFragment();
                break;
            case 2103:
                baseFragment = new PayBandingSucceseFragment();
                break;
            case 2104:
                baseFragment = new PayRechargeEGPointNewFragment();
                break;
            case 2105:
                baseFragment = new PayBandingEGAccountFragment();
                break;
            // An unknown flag leaves baseFragment null.
            default:
                break;
        }
        return baseFragment;
    }
}
