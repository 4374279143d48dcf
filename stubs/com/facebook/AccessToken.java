// Stand-in for the Facebook Android SDK's com.facebook.AccessToken: the signed-in user's token.
// LoginManager creates one per sign-in (a random token string for the account's Facebook id)
// and makes it current; it is kept in memory only.
package com.facebook;

public final class AccessToken {

	private static volatile AccessToken currentAccessToken;

	private final String token;
	private final String userId;

	public AccessToken(String token, String userId) {
		this.token = token;
		this.userId = userId;
	}

	public static AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		currentAccessToken = accessToken;
	}

	public String getUserId() {
		return userId;
	}
}
