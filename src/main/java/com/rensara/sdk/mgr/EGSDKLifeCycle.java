/*
 * Lifecycle callbacks that a host activity forwards to the SDK, named after the Activity methods
 * that call them.
 */
package com.rensara.sdk.mgr;

import android.content.Intent;
import android.os.Bundle;

/**
 * 宿主Activity的生命周期转发
 */
public interface EGSDKLifeCycle {
	void onCreate(Bundle savedInstanceState);

	void onStart();

	void onResume();

	void onPause();

	void onStop();

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onSaveInstanceState(Bundle outState);
}
