/*
 * Manages a second GoogleApiClient, limited to the Play Games API, for unlocking achievements,
 * showing the achievements screen and signing out of games. initAchieve must run with an activity
 * before any other method. When not connected, unlock and show only start a connection, so the
 * user's action is not retried later. Connection failures are resolved through request 9001 and
 * the flag kept in Gp, whose onActivityResult calls connectGoogle on success.
 */
package com.rensara.sdk.third.google.basegameutils;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.rensara.sdk.third.google.Gp;
import com.rensara.utils.UiUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public class GgAchievements implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private GoogleApiClient mGoogleApiClient;
    private Activity mActivity;
    private static GgAchievements mGgAchievements;

    public static GgAchievements getInstance() {
        if (mGgAchievements == null) {
            mGgAchievements = new GgAchievements();
        }
        return mGgAchievements;
    }

    /**
     * The activity is kept for starting the achievements screen and resolution activities and for
     * showing toasts.
     */
    public void initAchieve(Activity activity) {
        mActivity = activity;
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionSuspended(int i) {
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // The flag is shared with Gp, so a resolution started by either client blocks another one
        // here; the games client reconnects when that resolution succeeds (Gp.onActivityResult).
        if (Gp.getInstance().mResolvingConnectionFailure) {
            return;
        } else
            Gp.getInstance().mResolvingConnectionFailure = true;
        // 9001: connection failure resolution request, handled in Gp.onActivityResult
        if (!BaseGameUtils.resolveConnectionFailure(mActivity, mGoogleApiClient, connectionResult, 9001, "There was an issue with sign-in, please try again later."))
            Gp.getInstance().mResolvingConnectionFailure = false;
    }

    /**
     * A null id is ignored. While disconnected, the unlock is dropped and only a connection
     * attempt starts.
     */
    public void achievementUnlock(String achviId) {
        if (achviId == null) return;
        if (this.isSignedIn()) {
            Games.Achievements.unlock(mGoogleApiClient, achviId);
        } else
            mGoogleApiClient.connect();
    }

    public boolean isSignedIn() {
        // Signed in means only that the games client exists and is connected.
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    public void doShowAchievements() {
        if (this.isSignedIn()) {
            // 5001: achievements screen request
            mActivity.startActivityForResult(
                    Games.Achievements.getAchievementsIntent(mGoogleApiClient),
                    5001);
        } else
            mGoogleApiClient.connect();
    }

    public void onStop() {
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
    }

    public void connectGoogle() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Does nothing when not connected. Otherwise it signs out of games, disconnects, and shows a
     * fixed toast.
     */
    public void siginOutAchiev() {
        if (isSignedIn()) {
            Games.signOut(mGoogleApiClient);
            mGoogleApiClient.disconnect();
            UiUtil.showToast(mActivity, "siginout");
        }
    }
}
