/*
 * Wraps the in-app billing helper for one purchase session. The caller runs init, then
 * setupAndHandlePaid builds an IabHelper and starts setup; on success, checkOwnedProducts queries
 * the inventory. The inventory callback calls startbuy on the hosting PayGooglePayActivity and
 * hands each leftover owned purchase to handlePaid. pay launches the purchase flow, whose result
 * returns through handleActivityResult into mPurchaseFinishedListener. handlePaid verifies with
 * the server off the UI thread, consumes on the UI thread and reports through GGPayListener, while
 * destroy and handlePaid share two volatile flags so disposal waits for verification.
 */
package com.rensara.sdk.pay.gp;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.rensara.event.EGEvent;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.RUtils;
import com.rensara.utils.UiUtil;

import java.util.List;

public class GGPay {
    private static final String TAG = "GGPay";
    public static final int RC_REQUEST = 10086;

    /**
     * Created lazily on the first getInstance call and reused afterwards. Each init and
     * setupAndHandlePaid call replaces its key, listener, activity and helper.
     */
    private static GGPay mGGPay;
    private static String base64EncodedPublicKey;
    public static String EG_GGPAY_NOTIFY_URL;

    IabHelper mHelper;
    private GGPayListener mGGPayListener;
    Activity mActivity;
    public Purchase mLastPurchase;
    private boolean mIsSetup = false;
    /**
     * Both flags are volatile because handlePaid runs on worker threads while destroy runs on the
     * caller's thread.
     */
    private volatile boolean mIsDestroyed = false;
    private volatile boolean mIsProcessing = false;

    public static GGPay getInstance() {
        if (mGGPay == null) {
            mGGPay = new GGPay();
        }
        return mGGPay;
    }

    public void init(String key, String notifyUrl, GGPayListener l) {
        base64EncodedPublicKey = key;
        EG_GGPAY_NOTIFY_URL = notifyUrl;
        mGGPayListener = l;
    }

    /**
     * init must run first, because the helper is built from the stored key. On a successful setup
     * the loading view stays up until the inventory callback dismisses it.
     */
    public void setupAndHandlePaid(Activity activity) {
        mActivity = activity;
        mHelper = new IabHelper(mActivity, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);

        UiUtil.showLoading(mActivity);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished." + result.toString());
                if (!result.isSuccess()) {
                    UiUtil.dissmissLoading(mActivity);
                    Log.d(TAG, "Problem setting up In-app Billing: " + result.toString());
                    UiUtil.showGpConnetFail(mActivity);
                    return;
                }
                mIsSetup = true;
                GGPay.this.checkOwnedProducts();
            }
        });
    }

    /**
     * Does nothing while the helper is busy or not set up, and in that case no inventory callback
     * follows.
     */
    public void checkOwnedProducts() {
        if (!mHelper.getIsInProgress()) {
            if (mHelper.isSetupDone()) {
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        }
    }

    /**
     * The payload is the order id supplied by startbuy. pay refuses to start until setup has
     * succeeded or while another helper operation is running.
     */
    public void pay(String productId, String payload) {
        if (mHelper.getIsInProgress()) {
            UiUtil.showToast(mActivity, RUtils.getString(mActivity, "ggpay_in_progress"));
            return;
        }
        if (!mIsSetup) {
            UiUtil.showToast(mActivity, RUtils.getString(mActivity, "ggpay_no_env"));
            return;
        }
        try {
            mHelper.launchPurchaseFlow(mActivity, productId, RC_REQUEST, mPurchaseFinishedListener, payload);
        } catch (Exception e) {
        }
    }

    /**
     * Forwards the activity result to the helper, so the flow started in pay can finish and reach
     * mPurchaseFinishedListener.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * The flag is set before the check, so a handlePaid call that is still verifying sees it and
     * disposes the helper itself when it ends.
     */
    public void destroy() {
        mIsDestroyed = true;
        if (mIsProcessing) {
            Log.d(TAG, "skip destroy when processing pay result");
            return;
        }

        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(final IabResult result, final Purchase purchase) {
            // Runs on a new thread because handlePaid makes a blocking server call and is
            // synchronized.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // handlePaid runs even when the billing result failed; a null purchase just
                    // yields false. Success needs both the billing result and the server check.
                    // Apart from that, an ALREADY_OWNED response reports GGPAY_OWN and everything
                    // else reports GGPAY_FAIL, always with inventory set to false.
                    boolean buyInResult = result.isSuccess();
                    boolean normalPurhcase = GGPay.this.handlePaid(purchase);
                    if (normalPurhcase && buyInResult) {
                        EGEvent.getInstance().logEvent(mActivity, 85);

                        UiUtil.showToast(mActivity, RUtils.getString(mActivity, "ggpay_buy_ok"));
                        if (mGGPayListener != null) {
                            mGGPayListener.onResult(GGPayListener.GGPAY_SUCCESS, false);
                        }
                    } else if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                        UiUtil.showToast(mActivity, RUtils.getString(mActivity, "ggpay_buy_failed_own"));
                        if (mGGPayListener != null) {
                            mGGPayListener.onResult(GGPayListener.GGPAY_OWN, false);
                        }
                    } else {
                        UiUtil.showToast(mActivity, RUtils.getString(mActivity, "ggpay_buy_failed"));
                        if (mGGPayListener != null) {
                            mGGPayListener.onResult(GGPayListener.GGPAY_FAIL, false);
                        }
                    }
                }
            }).start();

        }
    };

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // A null helper means destroy has already disposed it, so the result is ignored.
            if (mHelper == null) {
                return;
            }
            if (result.isFailure()) {
                Log.e(TAG, "Failed to query inventory: " + result);
                UiUtil.dissmissLoading(mActivity);
                UiUtil.showGpConnetFail(mActivity);
                return;
            }
            // The cast requires the activity passed to setupAndHandlePaid to be a
            // PayGooglePayActivity. startbuy is called before the leftover purchases are handed
            // off.
            UiUtil.dissmissLoading(mActivity);
            ((PayGooglePayActivity) mActivity).startbuy();

            // Owned items left over from earlier purchases are verified and consumed
            List<String> skus = inventory.getAllOwnedSkus(IabHelper.ITEM_TYPE_INAPP);
            for (String sku : skus) {
                final Purchase p = inventory.getPurchase(sku);
                if (p != null) {
                    // Each leftover purchase is verified on its own thread; only a verified one is
                    // reported. The true flag tells the listener the result comes from inventory,
                    // not from the current purchase.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (handlePaid(p) && mGGPayListener != null) {
                                mGGPayListener.onResult(GGPayListener.GGPAY_SUCCESS, true);
                            }
                        }
                    }).start();
                }
            }
        }
    };

    /**
     * Only logs the outcome; a failed consume does not change what the listener was told.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(final Purchase purchase, final IabResult result) {
                    Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
                    if (!result.isSuccess()) {
                        Log.d(TAG, "Consumption fail");
                    } else {
                        Log.d(TAG, "---->  Consumption success");
                    }
                    Log.d(TAG, "End consumption flow.");
                }
            };

    /**
     * Verifies the purchase with the server and consumes it once confirmed.
     **/
    private synchronized boolean handlePaid(final Purchase p) {
        // Stays false when the purchase or the helper is null, or when the server rejects the
        // purchase.
        boolean serverResult = false;  //服务器校验是否成功
        if (p != null && mHelper != null) {
            // Set while verifying so that destroy leaves the helper alive until this call ends;
            // calls run one at a time, so one call's end cannot clear the flag of another.
            mIsProcessing = true;

            // A blocking call. Because the method is synchronized, several inventory threads wait
            // here one after another.
            serverResult = NetWorkMgr.getInstance().handleGGPayByServer(p, mActivity);
            if (serverResult) {
                mLastPurchase = p;

                // Consuming is posted to the UI thread and skipped if the helper is gone or busy.
                // The purchase then remains unconsumed even though the server accepted it.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //在UI线程consumeAsync
                        if (mHelper != null && !mHelper.getIsInProgress()) {
                            mHelper.consumeAsync(p, mConsumeFinishedListener);

                        }
                    }
                });
            }
            // This performs the disposal that destroy skipped while this call was verifying.
            if (mIsDestroyed && mHelper != null) {
                mHelper.dispose();
                mHelper = null;
                Log.d(TAG, "handlePaid mHelper.dispose as destroyed");
            }
            mIsProcessing = false;

        }
        return serverResult;
    }

    /**
     * inventory is true when the result comes from a leftover purchase found at setup, and false
     * for the purchase just launched.
     */
    public interface GGPayListener {
        int GGPAY_SUCCESS = 0;
        int GGPAY_FAIL = -1;
        int GGPAY_OWN = 1;

        void onResult(int result, boolean inventory);
    }

}
