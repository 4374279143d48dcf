/*
 * Runs one Play purchase. On creation it asks the server for an order id and stores it in
 * mPayInfo, then reads the configured Play key and starts GGPay setup with itself as host. GGPay
 * calls startbuy once the inventory check ends, and startbuy launches the purchase with goods_id
 * and order_id from mPayInfo. onActivityResult passes the billing result to GGPay, and the GGPay
 * listener turns results into EGPayMgr.notifyPayFinalResult codes and finishes the activity.
 */
package com.rensara.sdk.pay.gp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rensara.event.EGEvent;
import com.rensara.sdk.pay.gp.GGPay.GGPayListener;
import com.rensara.sdk.activity.BaseActivity;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.Map;

public class PayGooglePayActivity extends BaseActivity {
    private final static String TAG = "PayGooglePayActivity";

    private Activity mActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;

        UiUtil.showLoading(mActivity);
        NetWorkMgr.getInstance().doGetPurchaseOrderId("1", callback);
    }

    /**
     * The order id is stored before googlePay runs, because startbuy later reads it from mPayInfo.
     * A token error finishes the activity and asks for a new login; any other non-zero status
     * shows the code's message and finishes.
     */
    private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int status, NetWorkMgr.NetworkResult networkResult) {
            UiUtil.dissmissLoading(mActivity);
            if (status == 0) {
                EGPayMgr.getInstance().mPayInfo.put("order_id", networkResult.result);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        googlePay();
                    }
                });
            } else if (status == StateCodeUtil.ACCESS_TOKEN_ERROR) {
                UiUtil.dissmissLoading(mActivity);
                UiUtil.showToast(mActivity, RUtils.getString(mActivity, "eg_new_buy_token_error_login_agin"));
                mActivity.finish();
                EGLoginMgr.getInstance().reaptGetTokenWitch2Show();
            } else {
                UiUtil.showToast(mActivity, StateCodeUtil.getStringByCode(mActivity, status));
                mActivity.finish();
            }
        }
    };


    /**
     * Without a configured key the activity shows a toast and finishes without starting billing.
     */
    private void googlePay() {
        String key = EGPreference.getCfgGoogleKey(EGSDKImpl.getInstance().getContext());
        if (key == null) {
            UiUtil.showToast(mActivity, StateCodeUtil.getStringByCode(mActivity, StateCodeUtil.NO_GOOGLE_KEY));
            if (mActivity != null) {
                mActivity.finish();
            }
            return;
        }

        // Registers this activity's listener, so every billing outcome reaches the mapping below.
        GGPay.getInstance().init(key, "https://api.shop.example/pout/pur_od/google_pur", mGGPayListener);
        GGPay.getInstance().setupAndHandlePaid(mActivity);
    }


    /**
     * A current-purchase success maps to 0, a failure to 2 and an owned item to 1. An inventory
     * success reports nothing, yet every call finishes the activity.
     */
    private GGPay.GGPayListener mGGPayListener = new GGPay.GGPayListener() {
        @Override
        public void onResult(int result, boolean inventory) {
            if (result == GGPayListener.GGPAY_SUCCESS && !inventory) {
                EGPayMgr.getInstance().notifyPayFinalResult(0);
            } else if (result == GGPayListener.GGPAY_FAIL) {
                EGPayMgr.getInstance().notifyPayFinalResult(2);
            } else if (result == GGPayListener.GGPAY_OWN) {
                EGPayMgr.getInstance().notifyPayFinalResult(1);
            }
            mActivity.finish();
        }
    };

    /**
     * Called from GGPay's inventory callback. If either id is missing it returns without
     * launching, and the activity stays open.
     */
    public void startbuy() {
        EGEvent.getInstance().logEvent(mActivity, 84);

        Map<String, String> info = EGPayMgr.getInstance().mPayInfo;
        final String productId = info.get("goods_id");
        final String orderId = info.get("order_id");

        if (orderId == null || productId == null) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EGUtil.log(TAG, "orderId..." + orderId);
                GGPay.getInstance().pay(productId, orderId);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying GGPay's request code are passed on.
        if (GGPay.RC_REQUEST == requestCode) {
            GGPay.getInstance().handleActivityResult(requestCode, resultCode, data);
        }
    }

}
