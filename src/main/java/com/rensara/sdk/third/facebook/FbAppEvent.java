/*
 * Reports registration, level, tutorial, purchase and custom events to the Facebook App Events
 * SDK. Each call builds a new logger for the given context and a new empty Bundle. Registration
 * events also bump a local SDK counter keyed by "fb_sign_up" plus the method name. The login-type
 * path also forwards the same bundle to Firebase.
 */
package com.rensara.sdk.third.facebook;

import android.content.Context;
import android.os.Bundle;

import com.rensara.event.SDKCount;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.LoginMgr;
import com.rensara.sdk.third.firebase.FirebaseEvent;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

public class FbAppEvent {
    private static final String TAG = "FbAppEvent";

    public static AppEventsLogger getLogger(Context context) {
        return AppEventsLogger.newLogger(context);
    }

    public static Bundle getBundle() {
        return new Bundle();
    }

    public static void logRegEventWithParams(Context context, String type) {
        logRegEvent(getLogger(context), getBundle(), type);
    }

    public static void logRegEventEGAcc(Context context) {
        logRegEventWithParams(context, "EGAccount");
    }

    /**
     * Puts the method into the bundle as the registration-method parameter and logs a
     * completed-registration event. The counter key joins the method onto the prefix, e.g.
     * "fb_sign_upEGAccount". The counter uses the SDK's stored context, not the logger's context.
     */
    private static void logRegEvent(AppEventsLogger logger, Bundle bundle, String method) {
        bundle.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, method);
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, bundle);
        SDKCount.saveSdkCount(EGSDKImpl.getInstance().getContext(), "fb_sign_up" + method);
    }

    /**
     * The method label comes from the last stored login type, not from the argument. Any other
     * type logs nothing at all.
     */
    public static void logRegEventByType(EGUserInfo egUserInfo) {
        AppEventsLogger logger = getLogger(EGSDKImpl.getInstance().getContext());
        Bundle bundle = getBundle();

        // 1 = device, 3 = Facebook, 4 = Google
        int type = EGLoginMgr.getInstance().getLastLoginType();
        switch (type){
            case LoginMgr.LOGIN_TYPE_GUEST:
                logLoginEvent(logger,bundle,"Device");
                break;
            case LoginMgr.LOGIN_TYPE_FB:
                logLoginEvent(logger,bundle,"Facebook");
                break;
            case LoginMgr.LOGIN_TYPE_GP:
                logLoginEvent(logger,bundle,"Google");
                break;
            default:
                break;
        }
    }
    /**
     * Firebase receives the same bundle after logRegEvent has added the registration-method entry
     * to it.
     */
    private static void logLoginEvent(AppEventsLogger logger,Bundle bundle,String loginMethod){
        logRegEvent(logger, bundle, loginMethod);
        FirebaseEvent.getInstance().fireLogRegByType(loginMethod, bundle);
    }

    public static void loggerLevel(Context context, int value) {
        // The level number is passed as the event's value to sum.
        getLogger(context).logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, value);
    }

    public static void loggerTutorial(Context context) {
        getLogger(context).logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL);
    }



    /**
     * Revenue is always reported in US dollars. BigDecimal.valueOf uses the double's string form,
     * so 0.99 stays 0.99 rather than a long binary expansion.
     */
    public static void logPurchase(Context context, double revenue) {
        getLogger(context).logPurchase(BigDecimal.valueOf(revenue), Currency.getInstance("USD"));
    }

    public static void logEvent(Context context, String eventName) {
        getLogger(context).logEvent(eventName);
    }
}
