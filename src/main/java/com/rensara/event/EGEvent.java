/*
 * Front end for SDK event reporting. Each logged event is passed to EGEventMgr for upload and is
 * also counted locally through SDKCount, under the key "eg_" plus the event number.
 */
package com.rensara.event;

import android.app.Activity;

import com.rensara.sdk.mgr.EGLoginMgr;

public class EGEvent {
    private static final String TAG = "EGEvent";
    private static EGEvent mEGEvent;

    public static EGEvent getInstance() {
        if (null == mEGEvent) mEGEvent = new EGEvent();
        return mEGEvent;
    }

    /**
     * 初始化 sdk事件
     */
    public void initEgEvent(Activity activity) {
        EGEventMgr.getInstance().initEgEvent(activity);
    }

    /**
     * 上报eg sdk log
     */
    public void logEgEvent(int eventKey) {
        EGEventMgr.getInstance().logEgEvent(eventKey);
    }

    /**
     * Picks which event to report from EGLoginMgr's isGameBind flag. With orgEvent 5 and bindEvent
     * 6, a bound game logs 5 and bumps "eg_5"; otherwise it logs 6 and bumps "eg_6".
     */
    public void EventBindBySdkOrGame(Activity activity, int orgEvent, int bindEvent) {
        if (EGLoginMgr.getInstance().isGameBind) {
            EGEvent.getInstance().logEgEvent(orgEvent);
            SDKCount.saveSdkCount(activity, "eg_" + orgEvent);
        } else {
            EGEvent.getInstance().logEgEvent(bindEvent);
            SDKCount.saveSdkCount(activity, "eg_" + bindEvent);
        }
    }

    public void logEvent(Activity activity, int event){
        EGEvent.getInstance().logEgEvent(event);
        SDKCount.saveSdkCount(activity, "eg_" + event);
    }
}
