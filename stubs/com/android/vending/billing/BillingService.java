// Stand-in for the Google Play in-app billing service (billing API v3, one-time "inapp" products)
// that the project's IabHelper talks to, reached in-process instead of through bindService, and
// for the Play Store purchase screen its buy intent opens. Bundle/extra keys are the v3 names
// (RESPONSE_CODE, BUY_INTENT, INAPP_PURCHASE_DATA, ...).
//
// The purchase screen: nothing runs it on its own here. The host (the example or a test) plays
// the user: it takes the buy intent the app started for a result (IabHelper starts it with the
// caller's request code, GGPay.RC_REQUEST) and asks answerPurchaseScreen(buyIntent) for the
// answer, then hands it back to the activity (under Robolectric:
// shadowOf(activity).receiveResult(buyIntent, answer.getResultCode(), answer.getResultData())).
//
// UNPAID by default: the screen answers that the user cancelled (RESULT_CANCELED, RESPONSE_CODE 1).
// Test switch: BillingService.paid (public static, false by default). Only test code may set it to
// true. Then the screen answers paid (RESULT_OK, RESPONSE_CODE 0, INAPP_PURCHASE_DATA = the
// purchase JSON: orderId, packageName, productId, purchaseTime, purchaseState 0,
// developerPayload, purchaseToken) and records the product as owned (BillingService.owned,
// product id -> purchase JSON) until it is consumed; asking to buy a product that is still owned
// answers 7 (already owned). The stand-in holds no Google signing key: INAPP_DATA_SIGNATURE is
// empty; checking the purchase is left to the SDK's server.
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BillingService {
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    /** Test-only switch: true makes the purchase screen answer paid. */
    public static boolean paid = false;

    /** Owned, not yet consumed purchases: product id -> purchase JSON. */
    public static final Map<String, String> owned = new LinkedHashMap<String, String>();

    public static int isBillingSupported(String packageName, String type) {
        return "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    public static synchronized Bundle getBuyIntent(String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        if (!"inapp".equals(type)) {
            bundle.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
        } else if (owned.containsKey(sku)) {
            bundle.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
        } else {
            Intent buy = new Intent(ACTION_PURCHASE);
            buy.putExtra("packageName", packageName);
            buy.putExtra("productId", sku);
            buy.putExtra("developerPayload", developerPayload);
            bundle.putInt("RESPONSE_CODE", RESULT_OK);
            bundle.putParcelable("BUY_INTENT", buy);
        }
        return bundle;
    }

    public static synchronized Bundle getPurchases(String packageName, String type) {
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        if ("inapp".equals(type)) {
            for (Map.Entry<String, String> e : owned.entrySet()) {
                skus.add(e.getKey());
                data.add(e.getValue());
                signatures.add("");
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    public static synchronized int consumePurchase(String packageName, String purchaseToken) {
        Iterator<String> it = owned.values().iterator();
        while (it.hasNext()) {
            try {
                if (new JSONObject(it.next()).getString("purchaseToken").equals(purchaseToken)) {
                    it.remove();
                    return RESULT_OK;
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    /** The purchase screen's answer to buyIntent (see the top of this file). */
    public static synchronized Instrumentation.ActivityResult answerPurchaseScreen(Intent buyIntent) {
        Intent data = new Intent();
        if (!paid) {
            data.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
        }
        String sku = buyIntent.getStringExtra("productId");
        if (owned.containsKey(sku)) {
            data.putExtra("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
            return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
        }
        String purchase;
        try {
            purchase = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID().toString().toUpperCase())
                    .put("packageName", buyIntent.getStringExtra("packageName"))
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", buyIntent.getStringExtra("developerPayload"))
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        owned.put(sku, purchase);
        data.putExtra("RESPONSE_CODE", RESULT_OK);
        data.putExtra("INAPP_PURCHASE_DATA", purchase);
        data.putExtra("INAPP_DATA_SIGNATURE", "");
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
    }
}
