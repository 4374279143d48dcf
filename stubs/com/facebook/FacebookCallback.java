// Stand-in for the Facebook Android SDK's com.facebook.FacebookCallback: the result callback of
// login, share and game-request dialogs.
package com.facebook;

public interface FacebookCallback<RESULT> {

	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
