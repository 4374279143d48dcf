/*
 * Runs one in-app purchase through IapPlugin as a short-lived Activity. onCreate resubmits order
 * ids left in preferences, then asks the server for a new order id. The callback saves that id,
 * looks up the store product for goods_id, and onestorePay sends the charge to the plugin. A
 * "0000" plugin response is confirmed with the server in resultCallback, which reports the outcome
 * to EGPayMgr and finishes. Every step shares EGPayMgr.mPayInfo, whose order_id also stays in
 * preferences until a step removes it, so checkOneOderId can send it again on a later start.
 */
package com.rensara.sdk.pay.os;

import android.app.Activity;
import android.os.Bundle;

import com.rensara.event.EGEvent;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGParserJson;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

import java.util.Map;

public class OneStorePayActivity extends Activity {
    private static final String TAG = "OneStorePayActivity";
    /**
     * Created in onCreate and released with exit() in onDestroy; both onestorePay and onDestroy
     * assume it is set.
     */
    private IapPlugin mPlugin;
    private Activity mActivity = null;
    private int retryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = OneStorePayActivity.this;
        mPlugin = IapPlugin.getPlugin(mActivity, "release");
        // Its result arrives through a callback, and the order-id request below does not wait for
        // it.
        OnestorePay.getInstance().checkOneOderId(mActivity);

        // 1.getOrderID
        UiUtil.showLoading(mActivity);
        // The string is passed as it stands; the loading dialog shown above stays up until the
        // goods lookup answers or this request fails.
        NetWorkMgr.getInstance().doGetPurchaseOrderId("4", callback);

    }

    /**
     * Receives the new order id; status 0 is success, any other status shows a message and ends
     * the Activity.
     */
    private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int status, NetWorkMgr.NetworkResult result) {
            if (status == 0) {
                final Map<String, String> payInfo = EGPayMgr.getInstance().mPayInfo;
                payInfo.put("order_id", result.result);
                // The id is both key and value; removeOsOrderidKey deletes it on the failure paths
                // of getOnestroeGoods, onestorePay and onError, and after confirmation in
                // resultCallback.
                EGPreference.SaveOsOderId(mActivity, result.result,
                        result.result);

                // The goods lookup and the charge that follows it are started from the UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getOnestroeGoods(payInfo);

                    }
                });

            } else {
                UiUtil.dissmissLoading(mActivity);
                // -4: the pay token is invalid, the user has to log in again
                if (status == StateCodeUtil.ACCESS_TOKEN_ERROR) {
                    UiUtil.showToast(mActivity, RUtils.getString(mActivity,
                            "eg_new_buy_token_error_login_agin"));
                    mActivity.finish();
                    // Finishes first, then asks EGLoginMgr to fetch a token again.
                    EGLoginMgr.getInstance().reaptGetTokenWitch2Show();
                } else {
                    UiUtil.showToast(mActivity,
                            StateCodeUtil.getStringByCode(mActivity, status));
                    mActivity.finish();
                }
            }
        }
    };

    /**
     * Receives the plugin's answer to sendPaymentRequest; the Bundle returned by that call only
     * tells whether the request was accepted.
     */
    private IapPlugin.RequestCallback requestCallback = new IapPlugin.RequestCallback() {

        @Override
        public void onResponse(IapResponse response) {
            final Map<String, String> payInfo = EGPayMgr.getInstance().mPayInfo;
            if (response == null) {
                // The Activity stays open here, and the saved ids, the current order id among
                // them, are sent for checking again.
                OnestorePay.getInstance().checkOneOderId(mActivity);
            } else {
                String data = response.getContentToString();
                EGUtil.log(TAG, "data:  " + data);
                Map<String, String> map = EGParserJson.parseOSResponse(data);

                // Only "0000" counts as a completed charge and goes to the server for
                // confirmation; any other code reports 2, the value paired with the failure toast,
                // and finishes.
                if (map.containsKey("code")
                        && "0000".equals(map.get("code"))) {
                    NetWorkMgr.getInstance().handleOSPayByEG(resultCallback);
                } else {
                    UiUtil.showToast(
                            mActivity,
                            RUtils.getString(mActivity, "ggpay_buy_failed"));

                    EGPayMgr.getInstance().notifyPayFinalResult(2);
                    mActivity.finish();
                }

            }

        }

        @Override
        public void onError(String code, String message, String details) {
            UiUtil.showToast(mActivity,
                    RUtils.getString(mActivity, "ggpay_buy_failed"));
            // Unlike the non-"0000" branch above, this path also drops the saved order id.
            EGPreference.removeOsOrderidKey(mActivity, EGPayMgr.getInstance()
                    .mPayInfo.get("order_id"));
            EGPayMgr.getInstance().notifyPayFinalResult(2);
            mActivity.finish();
        }
    };

    /**
     * Maps the order's goods_id to the store product id and name; status 0 starts the charge,
     * anything else drops the saved order id and finishes.
     */
    private void getOnestroeGoods(final Map<String, String> payInfo) {
        NetWorkMgr.getInstance().getOnestoreGoods(payInfo.get("goods_id"),
                new EGPayMgr.PurchaseCallback() {

                    @Override
                    public void onPurchaseResult(int status,
                                                 EGPayMgr.Purchase onestoreInfo) {
                        EGUtil.log(TAG, "onestoreInfo: "
                                + onestoreInfo.mEGGoodsId + " osPID :"
                                + onestoreInfo.mPID + "osAPPID :" + EGSDKImpl.getInstance().OS_APPID);
                        // Dismissed once the lookup answers, whatever its status.
                        UiUtil.dissmissLoading(mActivity);
                        if (status == 0) {
                            onestorePay(onestoreInfo.mPID, onestoreInfo.mPName);
                        } else {
                            EGPreference.removeOsOrderidKey(mActivity,
                                    payInfo.get("order_id"));
                            UiUtil.showToast(mActivity,
                                    StateCodeUtil.getStringByCode(mActivity, status));
                            mActivity.finish();
                        }

                    }
                });
    }

    /**
     * The order id is passed for two arguments; the charge result arrives later in
     * requestCallback.
     */
    private void onestorePay(String goodsId, String goodsName) {
        // Logged on every attempt, retries included, so five attempts log this event five times.
        EGEvent.getInstance().logEvent(mActivity, 84);

        Map<String, String> payInfo = EGPayMgr.getInstance().mPayInfo;
        Bundle bundle = mPlugin.sendPaymentRequest(EGSDKImpl.getInstance().OS_APPID, goodsId,
                goodsName, payInfo.get("order_id"), payInfo.get("order_id"),
                requestCallback);
        // retry the request a few times when the plugin does not accept it
        if (bundle == null) {
            // retryCount starts at 0 and is never reset, and both failure branches share it. The
            // request is resent while retryCount is at most 3, so it is sent up to 5 times
            // (retryCount 0 to 4) before giving up.
            if (retryCount > 3) {
                UiUtil.showToast(mActivity,
                        RUtils.getString(mActivity, "ggpay_buy_failed"));
                EGPreference
                        .removeOsOrderidKey(mActivity, payInfo.get("order_id"));
                mActivity.finish();
            } else {
                retryCount++;
                // Retries recurse at once with no delay between attempts.
                onestorePay(goodsId, goodsName);
            }
        } else {
            // A non-empty req.id means the plugin accepted the request; nothing more happens here
            // and the flow continues in requestCallback.
            String reqId = bundle.getString("req.id");
            if (reqId == null || reqId.length() == 0) {
                if (retryCount > 3) {
                    UiUtil.showToast(mActivity,
                            RUtils.getString(mActivity, "ggpay_buy_failed"));
                    EGPreference.removeOsOrderidKey(mActivity,
                            payInfo.get("order_id"));
                    mActivity.finish();
                } else {
                    retryCount++;
                    onestorePay(goodsId, goodsName);
                }
            }

        }
    }

    /**
     * Handles the server's confirmation of a "0000" charge; both branches report a final result
     * and finish.
     */
    private NetWorkMgr.EGNetCallBack resultCallback = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int status, NetWorkMgr.NetworkResult result) {
            UiUtil.dissmissLoading(mActivity);
            if (status == 0) {
                EGEvent.getInstance().logEvent(mActivity, 85);
                UiUtil.showToast(mActivity,
                        RUtils.getString(mActivity, "ggpay_buy_ok"));
                EGPayMgr.getInstance().notifyPayFinalResult(0);
                EGUtil.log(TAG, "success comsume before.."
                        + EGPreference.getOsOrderidAllKey(mActivity).size());
                // Only after confirmation is the saved id removed; with one saved order, the log
                // lines around this step show 1 and then 0.
                EGPreference.removeOsOrderidKey(mActivity, EGPayMgr
                        .getInstance().mPayInfo.get("order_id"));
                EGUtil.log(TAG, "success comsume after.."
                        + EGPreference.getOsOrderidAllKey(mActivity).size());
            } else {

                UiUtil.showToast(mActivity,
                        RUtils.getString(mActivity, "ggpay_buy_failed"));
                // The order id stays saved here, so checkOneOderId sends it again on the next
                // start of this Activity.
                EGPayMgr.getInstance().notifyPayFinalResult(2);
            }
            mActivity.finish();
        }
    };

    @Override
    protected void onDestroy() {
        UiUtil.dissmissLoading(mActivity);
        mPlugin.exit();
        super.onDestroy();
    }

}
