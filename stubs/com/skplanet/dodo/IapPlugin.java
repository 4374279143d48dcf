// Stand-in for ONE store's in-app purchase plugin (com.skplanet.dodo.IapPlugin) and the payment
// screen it opens. sendPaymentRequest accepts the request at once (the Bundle carries "req.id")
// and the outcome reaches the RequestCallback later on the main thread, unless exit() came first;
// after exit() no request is accepted (null).
//
// UNPAID by default: the user cancels the payment, answered through
// onError("user_cancel", "The user cancelled the payment.", <req.id>).
// Test switch: IapPlugin.paid (public static, false by default). Only test code may set it to
// true. Then the payment is made and onResponse gets an IapResponse whose content is
//   {"identifier":<req.id>,"method":"request_payment",
//    "result":{"code":"0000","message":"success","txid":<transaction id>,"receipt":<receipt>}}
// txid is "TX" + 20 random hex digits; the receipt is base64 (no wrap) of the JSON
// {"txid","appid","product_id","product_name","tid","bp_info","purchase_time"} of the request.
// No ONE store key signs the receipt; checking it is left to the SDK's server.
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class IapPlugin {

    public interface RequestCallback {
        void onResponse(IapResponse response);

        void onError(String code, String message, String details);
    }

    /** Test-only switch: true makes the payment screen answer paid. */
    public static boolean paid = false;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mExited;

    private IapPlugin() {
    }

    /** mode: "release" or "development"; the stand-in answers both the same way. */
    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin();
    }

    public Bundle sendPaymentRequest(final String appId, final String productId, final String productName,
                                     final String tid, final String bpInfo, final RequestCallback callback) {
        if (mExited) {
            return null;
        }
        final String reqId = UUID.randomUUID().toString();
        final boolean pay = paid;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mExited) {
                    return;
                }
                if (!pay) {
                    callback.onError("user_cancel", "The user cancelled the payment.", reqId);
                    return;
                }
                String txid = "TX" + UUID.randomUUID().toString().replace("-", "").substring(0, 20).toUpperCase();
                try {
                    String receipt = new JSONObject()
                            .put("txid", txid)
                            .put("appid", appId)
                            .put("product_id", productId)
                            .put("product_name", productName)
                            .put("tid", tid)
                            .put("bp_info", bpInfo)
                            .put("purchase_time", System.currentTimeMillis())
                            .toString();
                    JSONObject result = new JSONObject()
                            .put("code", "0000")
                            .put("message", "success")
                            .put("txid", txid)
                            .put("receipt", Base64.encodeToString(receipt.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
                    JSONObject content = new JSONObject()
                            .put("identifier", reqId)
                            .put("method", "request_payment")
                            .put("result", result);
                    callback.onResponse(new IapResponse(content.toString()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("req.id", reqId);
        return bundle;
    }

    public void exit() {
        mExited = true;
    }
}
