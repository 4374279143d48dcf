/*
 * Sends SDK events to the server, each tagged with the current Unix timestamp, under a gene id
 * that the server issues for the device and SDKCount stores. Until that id exists, events go into
 * the retry store and a fetch for the id is started. Once the id exists, an event is sent alone
 * when the retry store is empty. Otherwise the event joins the store and the whole store is sent
 * as one batch, which is wiped on success. initEgEvent must run before logEgEvent, since every
 * path reads mContext.
 */
package com.rensara.event;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.DateTimeUtils;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EGEventMgr {
    private static final String TAG = "EGEventMgr";
    private static EGEventMgr mEGEventMgr;
    private Context mContext;

    private EGEventMgr() {

    }

    public static EGEventMgr getInstance() {
        if (null == mEGEventMgr) {
            synchronized (EGEventMgr.class) {
                if (mEGEventMgr == null) {
                    mEGEventMgr = new EGEventMgr();
                }
            }
        }
        return mEGEventMgr;
    }

    public void initEgEvent(Activity activity) {
        // Holds the application context rather than the Activity, because the singleton outlives
        // it. mContext stays null until this runs, so it must come before logEgEvent. It also
        // starts the gene id fetch early.
        mContext = activity.getApplicationContext();
        getGenDeviceId(mContext);
    }

    public void logEgEvent(int eventKey) {
        String currentUnixTimestamp = String.valueOf(DateTimeUtils.getCurrentUnixTimestamp());
        EGUtil.log(TAG, "eg sdk event..." + eventKey + " time " + currentUnixTimestamp);
        String genDeviceId = SDKCount.getGeneId(mContext);
        // With no gene id yet, the event is kept and a new id request goes out. The retry store is
        // then non-empty, so the first event after the id arrives carries the backlog as a batch.
        if (genDeviceId == null || TextUtils.isEmpty(genDeviceId)) {
            saveReupEvent(mContext, String.valueOf(eventKey), currentUnixTimestamp);
            getGenDeviceId(mContext);
            return;
        }
        Map<String, Set<String>> allReupEvent = SDKCount.getAllReupEvent(mContext);
        // The new event is saved before the batch call because reUpDataEvents reads the store
        // again. That way the event goes out with the backlog instead of separately.
        if (allReupEvent.size() > 0) { // 存在为上报事件
            saveReupEvent(mContext, String.valueOf(eventKey), currentUnixTimestamp);
            reUpDataEvents(eventKey, mContext, currentUnixTimestamp, genDeviceId);
        } else {
            upDataEvent(eventKey, mContext, currentUnixTimestamp, genDeviceId);
        }
    }

    private void reUpDataEvents(final int eventKey, final Context context, final String currentUnixTimestamp, String geneId) {
        Map<String, Set<String>> allEvents = SDKCount.getAllReupEvent(context);
        String eventsJson = EventParesJson.jsonFromEvents(allEvents);
        // A null from jsonFromEvents means the JSON could not be built. Nothing is sent, and the
        // store keeps its entries for the next event.
        if (null != eventsJson) {
            EventNetwork.getInstance().doBatchUpData(eventsJson, geneId, context, new NetWorkMgr.EGNetCallBack() {
                @Override
                public void onResult(int code, NetWorkMgr.NetworkResult result) {
                    if (code == 0) {//上报成功 清除
                        SDKCount.clearEvents(context);
                    } else {
                        // The store is not cleared on failure. Since logEgEvent already added this
                        // event's timestamp, this add leaves the set as it is.
                        saveReupEvent(context, String.valueOf(eventKey), currentUnixTimestamp);
                    }
                }
            });
        }
    }

    private void upDataEvent(final int eventKey, final Context context, final String currentUnixTimestamp, String genDeviceId) {
        EventNetwork.getInstance().doUpData(eventKey, currentUnixTimestamp, genDeviceId, context, new NetWorkMgr.EGNetCallBack() {
            @Override
            public void onResult(int code, NetWorkMgr.NetworkResult result) {
                // Only -200 (network error) and -1 (server error) queue the event for retry. Other
                // non-zero codes come back with a reason and the event is dropped.
                if (code == StateCodeUtil.NO_NETWORK || code == StateCodeUtil.SERVER_ERROR) {//服务器或网络错误
                    saveReupEvent(context, String.valueOf(eventKey), currentUnixTimestamp);
                }
            }
        });
    }

    /**
     * 保存未成功上报的事件
     */
    public void saveReupEvent(Context context, String key, String value) {
        Set<String> values;
        Map<String, Set<String>> allReupEvent = SDKCount.getAllReupEvent(context);
        if (allReupEvent.containsKey(key)) {
            // copy: the set returned by SharedPreferences must not be modified
            values = new HashSet<>(SDKCount.getReupEvent(context, key));
        } else {
            values = new HashSet<>();
        }
        values.add(value);
        SDKCount.saveReupEvent(context, key, values);
    }

    private void getGenDeviceId(final Context context) {
        // An id is requested only when none is stored and the device ad id is non-null. On a code
        // 0 reply, the result becomes the stored id; parserPostJson fills that result from
        // gene_id.
        String savedGeneId = SDKCount.getGeneId(context);
        if (savedGeneId == null || TextUtils.isEmpty(savedGeneId)) {
            String deviceAdid = EGUtil.getDeviceAdid(context);
            if (deviceAdid != null) {
                EventNetwork.getInstance().doGetGenId(deviceAdid, new NetWorkMgr.EGNetCallBack() {
                    @Override
                    public void onResult(int code, NetWorkMgr.NetworkResult result) {
                        if (code == 0) {//获取成功 保存
                            SDKCount.saveGeneId(context, result.result);
                        }
                    }
                });
            }
        }
    }

    /**
     * Phone model and OS version are sent with every single and batch upload.
     */
    String getPhoneModel() {
        return android.os.Build.MODEL;
    }

    String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

}
