/*
 * Routes a game's purchase request to one payment path and reports the outcome through a single
 * callback. checkWhitchPay stores the pay parameters and callback in the process-wide instance. It
 * then picks the OneStore activity when a OneStore app id is set and the channel id is "136".
 * Otherwise it reads the server-configured third-pay setting to show a payment chooser, go
 * straight to EG point payment, or start the Google Play activity. preparePay checks the same map
 * and reports a rejection at once, and notifyPayFinalResult is how a path hands back its result
 * code.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.pay.egpoint.EGPointPay;
import com.rensara.sdk.pay.gp.PayGooglePayActivity;
import com.rensara.sdk.pay.os.OneStorePayActivity;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.UiUtil;

import java.util.Map;

public class EGPayMgr {
    private final static String TAG = "EGPayMgr";
    public static final String PAY_GOOGLE_TYPE = "1";
    public static final String PAY_ONESTORE_TYPE = "4";
    public static final String PAY_EGPOINT_TYPE = "110";
    //EG多个支付方式，有google、onestore等一次性内购、也有eg通用使用的egpoint支付

    public final static String THIRDPAY_ALL_YES = "yes";  //显示支付方式选择界面
    public final static String THIRDPAY_EG_ONLY = "only"; //只有egpoint
    public final static String THIRDPAY_GP_NO = "no";     //只有google支付


    /**
     * Created lazily by getInstance; every caller shares this one instance, and with it the
     * payInfo and callback that were stored last.
     */
    private static EGPayMgr mInstance;
    /**
     * Pay parameters of the current request, replaced by each call to preparePay or
     * checkWhitchPay; the checks read the keys pay_description, goods_id, goods_name, role_id and
     * server_id.
     */
    public Map<String, String> mPayInfo;

    /**
     * Receives the final result code; a later request overwrites it, so only the most recent
     * caller is notified.
     */
    public EGSDK.PayCallback mPayCallback;
    public Purchase mPurchase;

    public static EGPayMgr getInstance() {
        if (mInstance == null) {
            mInstance = new EGPayMgr();
        }
        return mInstance;
    }

    /**
     * Stores the request and callback before checking them, so even a rejected request reports
     * through this listener. For example, a map without goods_name returns EG_CODE_FAIL, and the
     * listener gets onPayResult(EG_CODE_FAIL) before the method returns. A 0 return starts no
     * payment.
     */
    public int preparePay(Map<String, String> payInfo, EGSDK.PayCallback listener) {
        this.mPayInfo = payInfo;
        this.mPayCallback = listener;

        int ret = checkAndEnsurePayInfo(payInfo);
        if (ret != 0) {
            notifyPayFinalResult(ret);
        }
        return ret;
    }

    /**
     * TextUtils.isEmpty treats a missing key, a null value and an empty string alike; all five
     * fields must be non-empty to get 0.
     */
    private int checkAndEnsurePayInfo(Map<String, String> payInfo) {
        //这里校验一下desc/srvid/roleid
        String desc = payInfo.get("pay_description");
        String goodsId = payInfo.get("goods_id");
        String goodsName = payInfo.get("goods_name");
        String roleId = payInfo.get("role_id");
        String srvId = payInfo.get("server_id");
        if (TextUtils.isEmpty(desc) ||
                TextUtils.isEmpty(srvId) ||
                TextUtils.isEmpty(roleId) ||
                TextUtils.isEmpty(goodsName) ||
                TextUtils.isEmpty(goodsId)) {
            return EGSDK.EG_CODE_FAIL;
        }

        return 0;
    }

    /**
     * With no callback set, the result is only logged.
     */
    public void notifyPayFinalResult(int ret) {
        EGUtil.log(TAG, "notifyPayFinalResult:" + ret);
        if (mPayCallback != null) {
            mPayCallback.onPayResult(ret);
        }
    }

    //接口调用入口
    public void checkWhitchPay(Map<String, String> payInfo, EGSDK.PayCallback listener) {
        this.mPayInfo = payInfo;
        this.mPayCallback = listener;
        // OneStore is chosen only when both conditions hold; the channel check calls equals on
        // CHANNEL_ID, so that field must be non-null.
        if (!TextUtils.isEmpty(EGSDKImpl.getInstance().OS_APPID) && EGSDKImpl.getInstance().CHANNEL_ID.equals("136")) {
            payOnestore();
        } else {
            checkPayGpOrEGPoint();
        }
    }

    /**
     * Switches on the third-pay string stored in preferences: "yes" opens the chooser screen and
     * "only" goes to EG point payment. "no" falls through to default, so it and any other value
     * start Google Play.
     */
    private void checkPayGpOrEGPoint() {
        //check eg server config pay/way
        switch (EGPreference.getCfgThirdPay(EGSDKImpl.getInstance().getContext())) {
            case THIRDPAY_ALL_YES:
                EGSDKMgr.getInstance().showChoosePayway();
                break;
            case THIRDPAY_EG_ONLY:
                //only eg support
                payEGPoint(THIRDPAY_EG_ONLY);
                break;
            case THIRDPAY_GP_NO:
                //only google support.
            default:
                payGoogle();
                break;
        }
    }


    private void payEGPoint(String thirdPayType) {
        EGPointPay.payEGPoint(thirdPayType);

    }

    /**
     * Starts the Google Play purchase activity from the SDK's current activity when Google
     * services are present; otherwise it only shows an install hint and does not call the pay
     * callback.
     */
    public void payGoogle() {
        Activity mActivity = EGSDKImpl.getInstance().getContext();
        if (EGUtil.isGoogleExist(mActivity)) {
            mActivity.startActivity(new Intent(mActivity, PayGooglePayActivity.class));
        } else {
            UiUtil.showToast(mActivity, RUtils.getString(mActivity, "eg_string_install_gg_tip"));
        }
    }

    /**
     * Same pattern as payGoogle, but it checks for and opens the OneStore app.
     */
    private void payOnestore() {
        Activity mActivity = EGSDKImpl.getInstance().getContext();
        if (EGUtil.is1storeExist(mActivity)) {
            mActivity.startActivity(new Intent(mActivity, OneStorePayActivity.class));
        } else {
            UiUtil.showToast(mActivity, RUtils.getString(mActivity, "eg_string_install_onestore_tip"));
        }
    }

    /**
     * Fields of one purchase. clear resets the order id, product id and product name to null and
     * code back to 2, and leaves mEGGoodsId as it is.
     */
    public static class Purchase {
        public String mPID;
        public String mPName;
        public String mOrderId;
        public String mEGGoodsId;      //eg gs唯一值
        public int code = 2;

        public void clear() {
            mOrderId = null;
            mPID = null;
            mPName = null;
            code = 2;
        }
    }

    public interface PurchaseCallback {
        void onPurchaseResult(int ret, Purchase purchase);
    }

}
