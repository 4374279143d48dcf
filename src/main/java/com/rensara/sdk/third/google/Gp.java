/*
 * Wraps Google Sign-In in a single shared instance built around one GoogleApiClient. init must run
 * first: it builds the client with the server client id taken from resources. login then starts
 * the sign-in activity, and the host activity must forward its results to onActivityResult, which
 * routes them by request code. A 9002 result becomes a GpUserInfo passed to the stored callback, a
 * 9001 result ends a connection-failure resolution and reconnects the games client, and a 5001
 * result comes from the achievements screen. The public mResolvingConnectionFailure flag is shared
 * with GgAchievements, so only one resolution runs at a time.
 */
package com.rensara.sdk.third.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.LoginMgr;
import com.rensara.sdk.third.facebook.Fb;
import com.rensara.sdk.third.google.basegameutils.BaseGameUtils;
import com.rensara.sdk.third.google.basegameutils.GgAchievements;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.UiUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.Player;

public class Gp implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    private static final String TAG = "Gp";
    private GoogleApiClient client;
    private Activity mActivity;
    /**
     * Set while a connection-failure resolution is open and cleared when a 9001 result returns.
     * GgAchievements reads and writes it too.
     */
    public boolean mResolvingConnectionFailure = false;
    private static Gp mGp;
    private Player currentPlayer;
    private GpLoginCallback mLoginCallback;
    public GpUserInfo mLastUser;
    private static String clientId;
    /**
     * Defaults to true, so no loading indicator appears unless login is called with silent false.
     */
    private boolean mSlient = true;

    public static Gp getInstance() {
        if (mGp == null) {
            mGp = new Gp();
        }
        return mGp;
    }

    public void setActivity(Activity activity){
        this.mActivity =activity;
    }
    /**
     * login, revokeAccess, onStart and onStop all depend on the client built here.
     */
    public void init(Activity pActivity) {
        mActivity = pActivity;
        // The id token requested below is issued for this resource string's client id.
        clientId = RUtils.getString(mActivity, "server_client_id");

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestEmail()
                .build();
        client = new GoogleApiClient.Builder(mActivity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        client.connect();
    }

    @Override
    public void onConnectionSuspended(int i) {
        client.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

        // A resolution is already in progress, so wait for it rather than start a second one or
        // reconnect at once.
        if(mResolvingConnectionFailure){
            return;
        }else
         mResolvingConnectionFailure = true;

        // 9001: connection failure resolution request
        if (mActivity != null && client != null &&!BaseGameUtils.resolveConnectionFailure(mActivity, client, connectionResult, 9001, "There was an issue with sign-in, please try again later.")) {
            // Cleared when mActivity or client is missing or the helper returns false, so a later
            // failure can try again.
            mResolvingConnectionFailure = false;
        }
    }


    public interface GpLoginCallback {
        public void OnLoginResult(GpUserInfo user, int code);
    }


    /**
     * With silent false, a loading indicator stays up until onActivityResult dismisses it. The
     * result reaches loginCallback only through onActivityResult with code 9002.
     */
    public void login(boolean silent, GpLoginCallback loginCallback) {
        mSlient = silent;
        // Only one callback is kept, so a second login before the result arrives replaces the
        // first callback.
        mLoginCallback = loginCallback;
        getGpAccount();
    }

    private void getGpAccount() {
        Intent siginIntent = Auth.GoogleSignInApi.getSignInIntent(client);
        // 9002: Google sign-in request
        mActivity.startActivityForResult(siginIntent, 9002);
        // The indicator is shown after the sign-in activity is started.
        if(!mSlient && mActivity != null)
            UiUtil.showLoading(mActivity, "Loading");
    }

    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        EGUtil.log(TAG, "onActivityResult" + requestCode + responseCode);
        // The indicator is dismissed for every request code, not only 9002.
        if(mActivity != null)
            UiUtil.dissmissLoading(mActivity);
        if (requestCode == 9001) {
            // The resolution counts as finished whatever the response code.
            mResolvingConnectionFailure = false;
            EGUtil.log(TAG, "onActivityResult 1 " + requestCode + responseCode);
            if (responseCode == Activity.RESULT_OK) {
                EGUtil.log(TAG, "onActivityResult 2 " + requestCode + responseCode);
                // On success the games client in GgAchievements is reconnected, not this sign-in
                // client.
                GgAchievements.getInstance().connectGoogle();
            }
        } else if (requestCode == 9002) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // handleSiginResult treats a null or unsuccessful result as a failed sign-in.
            handleSiginResult(result);
        } else if (requestCode == 5001) {
            // 5001: achievements screen
            if (responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                // This disconnects the sign-in client, not the games client.
                if (client != null) client.disconnect();
            }
        } else {
            // For any other request code, an error is shown only when the last login was Google
            // and the Facebook pending action is not FEED.
            if(mActivity != null && client != null) {
                if(EGLoginMgr.getInstance().getLastLoginType() == LoginMgr.LOGIN_TYPE_GP) {
                    if(Fb.getInstance().pendingAction != Fb.PendingAction.FEED)
                    BaseGameUtils.showActivityResultError(mActivity, requestCode, responseCode, RUtils.getStringId(mActivity,"signin_other_error"));
            }
        }
    }
    }

    /**
     * A null user is always reported with code -1. Otherwise the code passes through unchanged,
     * which is 0 from handleSiginResult. mLastUser is overwritten even on failure. Without a
     * stored callback the result is only logged.
     */
    private void notifyResult(GpUserInfo user, int code) {
        EGUtil.log(TAG, "notifyResult:" + code + " user:" + user);
        mLastUser = user;
        if (user == null) {
            if (mLoginCallback != null) {
                EGUtil.log(TAG, "Notify OnLoginCallback.onLoginResult");
                mLoginCallback.OnLoginResult(user, -1);
            }
        } else {
            EGUtil.log(TAG, "Goet user.code:" + code + " user.name:" + user.Name + " user.token:" + user.UserId);
            if (mLoginCallback != null) {
                EGUtil.log(TAG, "Notify OnLoginCallback.onLoginResult");
                mLoginCallback.OnLoginResult(user, code);
            }
        }
    }

    public static class GpUserInfo {
        public static String Name;
        public static String UserId;
        public static String Idtoken;

        public String getIdtoken() {
            return Idtoken;
        }

        public String getId() {
            return UserId;
        }
    }


    private void handleSiginResult(GoogleSignInResult result) {
        if (result != null && result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();
            // The user is built from the account's display name, id and id token.
            mLastUser = new GpUserInfo();
            mLastUser.Name = account.getDisplayName();
            mLastUser.UserId = account.getId();
            mLastUser.Idtoken = account.getIdToken();
            EGUtil.log(TAG, "name = " + GpUserInfo.Name + "id = " + GpUserInfo.UserId);
            notifyResult(mLastUser, 0);
        } else {
            notifyResult(null, -1);
        }
    }

    /**
     * Revokes this app's access for the signed-in account. The result is only logged.
     */
    public void revokeAccess() {
        if (client != null) {
            Auth.GoogleSignInApi.revokeAccess(client).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            Log.d(TAG, "revokeAccess:onResult:" + status);
                        }
                    }
            );
        }
    }


    public void onStop() {
        if (client != null) client.disconnect();
    }

    /**
     * Paired with onStop so the client follows the host activity's lifecycle.
     */
    public void onStart() {
        if (client != null) client.connect();
    }
}
