// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient (+ Builder,
// ConnectionCallbacks, OnConnectionFailedListener): the connection to the services named with
// addApi. Nothing is served over a real connection; the outcome is worked out on the device:
// - a client whose services need no account (Google sign-in) always connects;
// - a client with a service that needs one (Games) connects only while a Google account
//   (android.accounts.AccountManager, type "com.google") is on the device; with none it fails
//   with ConnectionResult.SIGN_IN_REQUIRED, whose resolution is the Google sign-in screen.
// As with the real client, connect() returns at once and the outcome reaches the callbacks later
// on the main thread. connect() while connected or connecting does nothing; the failure is
// delivered while the attempt still counts as connecting, so a connect() from inside
// onConnectionFailed is ignored instead of failing again in a loop.
package com.google.android.gms.common.api;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context mContext;
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<OnConnectionFailedListener>();
        private final Map<Api<?>, Object> mApis = new LinkedHashMap<Api<?>, Object>();
        private final List<Scope> mScopes = new ArrayList<Scope>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            mApis.put(api, options);
            return this;
        }

        public Builder addApi(Api<?> api) {
            mApis.put(api, null);
            return this;
        }

        public Builder addScope(Scope scope) {
            mScopes.add(scope);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context mContext;
    private final List<ConnectionCallbacks> mCallbacks;
    private final List<OnConnectionFailedListener> mFailedListeners;
    private final Map<Api<?>, Object> mApis;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mConnected;
    private boolean mConnecting;
    private int mAttempt;

    private GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mCallbacks = new ArrayList<ConnectionCallbacks>(builder.mCallbacks);
        mFailedListeners = new ArrayList<OnConnectionFailedListener>(builder.mFailedListeners);
        mApis = new LinkedHashMap<Api<?>, Object>(builder.mApis);
    }

    /** Stand-in internal: the context the client was built with. */
    public Context getContext() {
        return mContext;
    }

    /** Stand-in internal: the options given with addApi for this service, null if none. */
    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api) {
        return (O) mApis.get(api);
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void connect() {
        if (mConnected || mConnecting) {
            return;
        }
        mConnecting = true;
        final int attempt = ++mAttempt;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (attempt != mAttempt || !mConnecting) {
                    return;
                }
                if (needsAccount() && AccountManager.get(mContext).getAccountsByType("com.google").length == 0) {
                    ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                            Auth.GoogleSignInApi.getSignInIntent(GoogleApiClient.this));
                    for (OnConnectionFailedListener l : mFailedListeners) {
                        l.onConnectionFailed(result);
                    }
                    if (attempt == mAttempt) {
                        mConnecting = false;
                    }
                } else {
                    mConnecting = false;
                    mConnected = true;
                    for (ConnectionCallbacks c : mCallbacks) {
                        c.onConnected(null);
                    }
                }
            }
        });
    }

    public void disconnect() {
        mConnected = false;
        mConnecting = false;
        mAttempt++;
    }

    private boolean needsAccount() {
        for (Api<?> api : mApis.keySet()) {
            if (api.mNeedsAccount) {
                return true;
            }
        }
        return false;
    }
}
