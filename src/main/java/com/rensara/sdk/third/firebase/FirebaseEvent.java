package com.rensara.sdk.third.firebase;

import android.app.Activity;
import android.os.Bundle;

import com.rensara.sdk.api.EGSDKImpl;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Singleton for the SDK's registration events in Firebase Analytics ("sign_up" with the
 * method). Before initFirebase it uses the SDK's activity, so login results that show no SDK
 * screen are still logged.
 */
public class FirebaseEvent {
    private static FirebaseEvent mFirebaseEvent;
    private FirebaseAnalytics mFirebaseAnalytics;

    public static FirebaseEvent getInstance() {
        if (mFirebaseEvent == null) {
            mFirebaseEvent = new FirebaseEvent();
        }
        return mFirebaseEvent;
    }

    public void initFirebase(Activity activity) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    private FirebaseAnalytics getAnalytics() {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(EGSDKImpl.getInstance().getContext());
        }
        return mFirebaseAnalytics;
    }

    public void firelogRegEventByAcc() {
        fireLogRegByType("EGAccount", new Bundle());
    }

    /**
     * Adds the method to the caller's bundle, which may already carry other parameters.
     */
    public void fireLogRegByType(String method, Bundle bundle) {
        bundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, method);
        getAnalytics().logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
    }
}
