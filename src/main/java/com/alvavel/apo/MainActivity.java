/*
 * Starts the Unity player activity and connects the SDK to it. onCreate initializes the EGSDK
 * singleton with four string resources and the saved state. Every other lifecycle, result and
 * permission callback first runs the Unity player's own handling, then passes the same arguments
 * on to that singleton.
 */
package com.alvavel.apo;

import android.content.Intent;
import android.os.Bundle;

import com.rensara.sdk.api.EGSDK;
import com.unity3d.player.UnityPlayerActivity;
import com.zalnolix.ggplay.yqfsxmcbt.R;

/**
 * Launcher activity: starts the SDK with the app's settings (values/config.xml) and hands the
 * Android callbacks on to EGSDK.
 */
public class MainActivity extends UnityPlayerActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This runs after super.onCreate, so the activity is already set up when it is handed to
		// the SDK as its context.
		EGSDK.getInstance().init(this, getString(R.string.eg_app_id), getString(R.string.eg_app_key),
				getString(R.string.eg_channel_id), getString(R.string.eg_os_app_id), savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		EGSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The SDK method takes a fifth argument, which is always passed as null here.
		EGSDK.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults, null);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		EGSDK.getInstance().onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		EGSDK.getInstance().onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		EGSDK.getInstance().onSaveInstanceState(outState);
	}
}
