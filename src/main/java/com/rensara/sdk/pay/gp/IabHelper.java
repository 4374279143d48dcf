/*
 * Turns the static BillingService calls into a helper with listener callbacks. Inventory queries
 * and consumes run their service call on a new background thread and post the result back through
 * a main-looper Handler. Setup and buy-intent creation call the service directly on the caller's
 * thread. The fields mAsyncInProgress and mAsyncOperation, set by flagStartAsync and cleared by
 * flagEndAsync, keep operations from overlapping. dispose silences later listeners but does not
 * stop threads that are already running. Results are wrapped in IabResult, and owned purchases in
 * Inventory and Purchase.
 */
package com.rensara.sdk.pay.gp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.BillingService;

import org.json.JSONException;

import java.util.List;

/**
 * Google Play in-app billing (API v3, one-time products) for GGPay. Flow: startSetup ->
 * queryInventoryAsync -> launchPurchaseFlow, whose answer comes back through the activity's
 * onActivityResult into handleActivityResult -> consumeAsync once the server has confirmed.
 * One asynchronous operation runs at a time (getIsInProgress); it ends before its listener is
 * called, so a listener may start the next one. Listeners run on the main thread. The purchase
 * data and signature are not checked on the device: the server checks them
 * (NetWorkMgr.handleGGPayByServer).
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    /**
     * Billing API v3 response codes, compared against the codes the billing service returns.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    public static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Keys of the Bundle and Intent extras in which the billing service returns its answers.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    /**
     * Bound to the main looper, so results posted from the worker threads reach their listeners on
     * the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    private boolean mSetupDone = false;
    private boolean mDisposed = false;
    private boolean mAsyncInProgress = false;
    /**
     * Name of the running operation, or "" when none is running. handleActivityResult checks it
     * before it ends anything.
     */
    private String mAsyncOperation = "";
    /**
     * Request code of the last purchase flow. It starts at 0, so before any flow has run, a result
     * with request code 0 is still claimed and then dropped, since no listener is set yet.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * base64PublicKey is the app's Google Play licence key; it is not used on the device since
     * purchases are checked by the server.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // Only the application context is kept, so the helper does not hold on to the activity
        // that created it.
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Runs synchronously and calls the listener before it returns. mSetupDone becomes true only
     * when the service reports OK.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        int response = BillingService.isBillingSupported(mContext.getPackageName(), ITEM_TYPE_INAPP);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
            return;
        }
        mSetupDone = true;
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public boolean isSetupDone() {
        return mSetupDone;
    }

    public boolean getIsInProgress() {
        return mAsyncInProgress;
    }

    /**
     * mDisposed is never reset in this class, so results that arrive after this call are not
     * delivered.
     */
    public void dispose() {
        logDebug("Disposing.");
        mSetupDone = false;
        mDisposed = true;
        mPurchaseListener = null;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Throws IllegalStateException before any thread is started if another operation is
        // running.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                IabResult result;
                Bundle owned = BillingService.getPurchases(mContext.getPackageName(), ITEM_TYPE_INAPP);
                // Bundle.getInt returns 0 for a missing key, so an answer without a code counts as
                // OK.
                int response = owned.getInt(RESPONSE_CODE);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    result = new IabResult(response, "Error refreshing inventory (querying owned items).");
                } else {
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                    List<String> dataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                    List<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
                    logDebug("Owned items: " + owned.getStringArrayList(RESPONSE_INAPP_ITEM_LIST));
                    try {
                        // The data and signature lists are read index by index as pairs. If the
                        // second of three entries fails to parse, the inventory keeps the first
                        // one and the result becomes an error.
                        for (int i = 0; i < dataList.size(); i++) {
                            inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, dataList.get(i), signatureList.get(i)));
                        }
                    } catch (JSONException e) {
                        result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error parsing JSON response while refreshing inventory.");
                    }
                }
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared even after dispose, when the listener itself is
                        // skipped.
                        flagEndAsync();
                        if (!mDisposed && listener != null) {
                            listener.onQueryInventoryFinished(finalResult, inv);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Asks the billing service for the buy intent of sku and starts it for requestCode; the answer
     * must be handed to handleActivityResult. extraData goes through the purchase as its developer
     * payload. When the service refuses at once (e.g. already owned), listener gets that result
     * with no purchase.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // The flag stays set after a successful launch and is only cleared in
        // handleActivityResult, so no other operation can start while the buy screen is open.
        flagStartAsync("launchPurchaseFlow");
        logDebug("Constructing buy intent for " + sku);
        Bundle buyIntentBundle = BillingService.getBuyIntent(mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
        int response = buyIntentBundle.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            logDebug("Unable to buy item, response: " + response);
            // On a refusal, the flag is cleared before the listener runs, so the listener may
            // start another operation.
            flagEndAsync();
            if (listener != null) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            }
            return;
        }
        Intent buyIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
        // Both values are stored for handleActivityResult, which matches the code and then reaches
        // the listener.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        act.startActivityForResult(buyIntent, requestCode);
    }

    /**
     * Returns false when requestCode is not the purchase flow's; otherwise ends the purchase flow
     * and reports its result to the purchase listener, with the purchase when it was paid.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode) {
            return false;
        }
        // The name is checked so that a matching request code only ends the purchase flow and
        // never some other operation.
        if ("launchPurchaseFlow".equals(mAsyncOperation)) {
            flagEndAsync();
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is cleared before it is called, so each purchase result reaches it at most
        // once.
        mPurchaseListener = null;
        if (mDisposed || listener == null) {
            return true;
        }
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Null data in IAB result"), null);
            return true;
        }
        // A missing code defaults to OK, so with RESULT_OK only the purchase data decides success.
        int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        // Example: RESULT_OK with response 1 gives "Problem purchasing item." carrying response 1,
        // while RESULT_CANCELED always maps to USER_CANCELED, whatever the response.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            logDebug("Purchase data: " + purchaseData);
            if (purchaseData == null) {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "IAB returned null purchaseData"), null);
                return true;
            }
            Purchase purchase;
            try {
                // The signature may be null here; Purchase keeps it exactly as given.
                purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to parse purchase data."), null);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Unknown purchase response."), null);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The consume goes by the purchase token, so the purchase passed in must carry the
                // token the billing service issued.
                int response = BillingService.consumePurchase(mContext.getPackageName(), purchase.getToken());
                final IabResult result = response == BILLING_RESPONSE_RESULT_OK
                        ? new IabResult(response, "Successful consume of sku " + purchase.getSku())
                        : new IabResult(response, "Error consuming sku " + purchase.getSku());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        flagEndAsync();
                        if (!mDisposed && listener != null) {
                            listener.onConsumeFinished(purchase, result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on the caller's thread, while the matching flagEndAsync of the threaded operations runs
     * on the main thread through mHandler.
     */
    private void flagStartAsync(String operation) {
        if (mAsyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    private void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    /**
     * Messages are printed only after enableDebugLogging(true).
     */
    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }
}
