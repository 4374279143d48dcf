// Stand-in for the Facebook Android SDK's com.facebook.FacebookSdk (SDK set-up). Nothing is
// served by Facebook here: the stand-in only keeps the application context for the other
// Facebook stand-ins and for callers of getApplicationContext().
//
// Conventions of the Facebook stand-ins (com.facebook.**), for hosts (example, tests):
// - Sign-in: LoginManager signs in the first account of type "com.facebook.auth.login" that the
//   host put on the device through android.accounts.AccountManager:
//     account name = the user's Facebook name,
//     password     = the user's Facebook id (required),
//     user data "token_for_business" = the business token (optional; the Facebook id when absent).
//   e.g. AccountManager.get(ctx).addAccountExplicitly(
//            new Account("Alice", "com.facebook.auth.login"), "100001", null);
//   With no such account the login is cancelled.
// - Graph: "me" answers from the signed-in account; "me/friends" lists the other Facebook
//   accounts on the device (friends who use the app); "me/invitable_friends" lists
//   GraphRequest.invitableFriends ({id, name} entries the host may add).
// - Callbacks (login, Graph, share, game request) arrive on the main looper after the call.
// - App events: AppEventsLogger.loggedEvents keeps every event logged.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private static volatile Context applicationContext;

	public static synchronized void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
	}

	public static Context getApplicationContext() {
		if (applicationContext == null) {
			throw new FacebookException("FacebookSdk.sdkInitialize has not been called");
		}
		return applicationContext;
	}
}
