// Stand-in for the Facebook Android SDK's com.facebook.FacebookException: an error reported by
// the SDK (to FacebookCallback.onError, or thrown).
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
