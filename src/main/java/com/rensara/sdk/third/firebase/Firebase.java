package com.rensara.sdk.third.firebase;

import android.app.Activity;

import com.rensara.utils.EGUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Singleton for the game's own Firebase Analytics events. initFirebase must run before
 * logCustomEvent.
 */
public class Firebase {
    private static final String TAG = "Firebase";
    private static Firebase mFirebase;
    private FirebaseAnalytics mFirebaseAnalytics;

    public static Firebase getInstance() {
        if (mFirebase == null) {
            mFirebase = new Firebase();
        }
        return mFirebase;
    }

    public void initFirebase(Activity activity) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    /**
     * Logs the event name as given, without parameters.
     */
    public void logCustomEvent(String event) {
        EGUtil.log(TAG, "logCustomEvent " + event);
        mFirebaseAnalytics.logEvent(event, null);
    }
}
