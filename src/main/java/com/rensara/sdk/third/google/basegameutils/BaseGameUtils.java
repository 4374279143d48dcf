package com.rensara.sdk.third.google.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;

import com.rensara.utils.EGUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Shared handling of Google sign-in / Play Games connection problems for Gp and GgAchievements.
 */
public class BaseGameUtils {
    private static final String TAG = "BaseGameUtils";

    /**
     * Starts the resolution of a failed connection (its answer comes back to onActivityResult with
     * requestCode) and returns true. Without a resolution, fallbackErrorMessage is shown in a dialog
     * and false is returned; if the resolution cannot be started, the client connects again and
     * false is returned.
     */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result,
                                                   int requestCode, String fallbackErrorMessage) {
        EGUtil.log(TAG, "resolveConnectionFailure " + result);
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                client.connect();
                return false;
            }
        }
        showAlert(activity, fallbackErrorMessage);
        return false;
    }

    /**
     * Shows the string errorDescription in a dialog for a result that came back unhandled.
     */
    public static void showActivityResultError(Activity activity, int requestCode, int actResp, int errorDescription) {
        EGUtil.log(TAG, "showActivityResultError requestCode:" + requestCode + " resultCode:" + actResp);
        showAlert(activity, activity.getString(errorDescription));
    }

    private static void showAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null)
                .create()
                .show();
    }
}
