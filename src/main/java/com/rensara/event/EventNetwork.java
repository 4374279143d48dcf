/*
 * Builds the signed POST parameters for single uploads, batch uploads and gene id requests. Each
 * request runs through doReqForEGNetCall, which posts inside a task handed to
 * EGTurAsyncTask.runAsyncParallel. It then parses the reply with EventParesJson and passes the
 * code and result to the callback. In every builder, "sign" is computed from the map after the
 * other fields are set, so a field added after it is not covered.
 */
package com.rensara.event;

import android.content.Context;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGHttpUtil;
import com.rensara.utils.EGTurAsyncTask;
import com.rensara.utils.EGUtil;

import java.util.HashMap;
import java.util.Map;

public class EventNetwork {
    private static String TAG = "EventNetwork";
    private static EventNetwork mInstance;

    public static EventNetwork getInstance() {
        if (mInstance == null) {
            mInstance = new EventNetwork();
        }
        return mInstance;
    }

    /**
     * Only POST is handled; for any other method netResult stays null and the callback is never
     * called. parserPostJson never returns null, so every POST reaches the callback.
     */
    public void doReqForEGNetCall(final EGHttpUtil.Method method, final String url, final Map<String, String> params, final NetWorkMgr.EGNetCallBack callback) {
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                NetWorkMgr.NetworkResult netResult = null;
                String response = null;
                if (method == EGHttpUtil.Method.POST) {
                    response = EGHttpUtil.doPost(url, params);
                    netResult = EventParesJson.parserPostJson(response);
                }
                EGUtil.log(TAG, "doReqForEGNetCall " + url + " " + response);
                if (callback != null && netResult != null) {
                    callback.onResult(netResult.code, netResult);
                }
            }
        });
    }

    /**
     * Sends one event. "key" is the event number as text and "t" is the timestamp string taken in
     * logEgEvent. The device, app, channel, model and OS fields match those of doBatchUpData.
     */
    public void doUpData(int key, String org_time, String genDeviceId, Context context, NetWorkMgr.EGNetCallBack callBack) {
        Map<String, String> map = new HashMap<>();
        EGEventMgr egEventMgr = EGEventMgr.getInstance();
        EGSDKImpl ins = EGSDKImpl.getInstance();
        map.put("d_id", EGUtil.getDeviceAdid(context));
        map.put("sgid", genDeviceId);
        map.put("key", String.valueOf(key));
        map.put("app", ins.getAppId());
        map.put("c", ins.CHANNEL_ID);
        map.put("cp", "0");
        map.put("pm", egEventMgr.getPhoneModel());
        map.put("v", egEventMgr.getOsVersion());
        map.put("t", org_time);
        map.put("sign", EGUtil.getRsaSign(map));
        doReqForEGNetCall(EGHttpUtil.Method.POST, "http://203.0.113.10:8080/dc/data/up", map, callBack);
    }

    public void doGetGenId(String deviceId, NetWorkMgr.EGNetCallBack callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("device_id", deviceId);
        map.put("sign", EGUtil.getRsaSign(map));
        doReqForEGNetCall(EGHttpUtil.Method.POST, "http://203.0.113.10:8080/dc/data/gene_id", map, callBack);
    }

    /**
     * 批量上报
     */
    public void doBatchUpData(String eventsJson, String genDeviceId, Context context, NetWorkMgr.EGNetCallBack callBack) {
        Map<String, String> map = new HashMap<>();
        EGSDKImpl ins = EGSDKImpl.getInstance();
        EGEventMgr egEventMgr = EGEventMgr.getInstance();
        map.put("d_id", EGUtil.getDeviceAdid(context));
        map.put("sgid", genDeviceId);
        map.put("app", ins.getAppId());
        map.put("c", ins.CHANNEL_ID);
        map.put("cp", "0");
        map.put("pm", egEventMgr.getPhoneModel());
        map.put("v", egEventMgr.getOsVersion());
        map.put("events", eventsJson);
        map.put("sign", EGUtil.getRsaSign(map));
        doReqForEGNetCall(EGHttpUtil.Method.POST, "http://203.0.113.10:8080/dc/data/batch_up", map, callBack);
    }
}
