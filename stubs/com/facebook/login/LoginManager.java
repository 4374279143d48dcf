// Stand-in for the Facebook Android SDK's com.facebook.login.LoginManager (Facebook sign-in).
// It signs in only an account the host put on the device: the first account of type
// "com.facebook.auth.login" in android.accounts.AccountManager (name = Facebook name,
// password = Facebook id; see FacebookSdk for the whole convention). That account's id gets a new
// current AccessToken and the registered callback's onSuccess. No such account: onCancel.
// An account without a Facebook id: onError. The callback runs on the main looper.
// logOut forgets the current AccessToken.
package com.facebook.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {

	public static final String ACCOUNT_TYPE = "com.facebook.auth.login";

	private static LoginManager instance;

	private FacebookCallback<LoginResult> callback;

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		AccountManager am = AccountManager.get(activity);
		Account[] accounts = am.getAccountsByType(ACCOUNT_TYPE);
		final FacebookCallback<LoginResult> cb = callback;
		final Runnable result;
		if (accounts.length == 0) {
			result = new Runnable() {
				@Override
				public void run() {
					cb.onCancel();
				}
			};
		} else {
			final String fbId = am.getPassword(accounts[0]);
			if (TextUtils.isEmpty(fbId)) {
				result = new Runnable() {
					@Override
					public void run() {
						cb.onError(new FacebookException("the Facebook account on the device has no id"));
					}
				};
			} else {
				result = new Runnable() {
					@Override
					public void run() {
						AccessToken token = new AccessToken(UUID.randomUUID().toString(), fbId);
						AccessToken.setCurrentAccessToken(token);
						cb.onSuccess(new LoginResult(token));
					}
				};
			}
		}
		if (cb != null) {
			new Handler(Looper.getMainLooper()).post(result);
		}
	}
}
