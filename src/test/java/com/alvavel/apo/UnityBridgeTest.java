/*
 * Robolectric tests of the static UnityCall bridge. Each test starts the SdkServer and
 * MainActivity and then calls bridge methods. It checks the effect on a static recorder of the
 * analytics libraries, on the server, on Robolectric shadows or in the returned value. The reset
 * test also checks that destroy replaces the EGSDKImpl singleton.
 */
package com.alvavel.apo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.utils.EGFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;

import standin.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {

	@Test
	public void logEventReachesFirebaseAndFacebook() throws Exception {
		Host.startServer();
		Host.launchMain();
		UnityCall.LogEvent("level_5");
		// The last entry of each library's static loggedEvents list holds the event name.
		assertEquals("level_5", FirebaseAnalytics.loggedEvents.get(FirebaseAnalytics.loggedEvents.size() - 1).name);
		assertEquals("level_5", AppEventsLogger.loggedEvents.get(AppEventsLogger.loggedEvents.size() - 1).name);
	}

	@Test
	public void cpLogReachesServer() throws Exception {
		SdkServer s = Host.startServer();
		Host.launchMain();
		UnityCall.BiSend("{\"step\":\"tutorial\"}");
		// The JSON text reaches cpLogs exactly as it was sent.
		assertTrue(Host.until(() -> s.cpLogs.contains("{\"step\":\"tutorial\"}"), 5000));
	}

	@Test
	public void resetDeviceDropsTheGuestThenDestroyClearsTheSdk() throws Exception {
		SdkServer s = Host.startServer();
		Activity a = Host.launchMain();
		EGFileUtils.saveString(a, EGFileUtils.EG_SDK_DEVICEID, "dev-1");
		// The server maps device id dev-1 to a guest, so resetDevice has a guest to remove.
		s.guests.put("dev-1", "1000000001");
		EGSDK.getInstance().resetDevice();
		assertTrue(Host.until(() -> !s.guests.containsKey("dev-1"), 5000));

		EGSDKImpl before = EGSDKImpl.getInstance();
		// destroy replaces the singleton, and the new instance has no context.
		EGSDK.getInstance().destroy();
		assertNotSame(before, EGSDKImpl.getInstance());
		assertNull(EGSDKImpl.getInstance().getContext());
	}

	@Test
	public void deviceQueries() throws Exception {
		Host.startServer();
		Activity a = Host.launchMain();
		UnityCall.setAlwaysAwake(true);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		UnityCall.setAlwaysAwake(false);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		// No Wi-Fi network is registered yet, so isWIFI stays false until one is set as connected.
		assertFalse(UnityCall.isWIFI());
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(UnityCall.isWIFI());

		// ShadowStatFs reports 4096-byte blocks, so 1000000 available blocks give 4096000000
		// bytes, returned as text.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000000, 1500000, 1000000);
		assertEquals("4096000000", UnityCall.getfreeDiskSpaceInBytes());
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), UnityCall.getSDCardPath());

		// With a null context a fixed name comes back; with the activity, the application's
		// package name.
		assertEquals("Bluefield", UnityCall.GetPackageName(null));
		assertEquals("com.zalnolix.ggplay.yqfsxmcbt", UnityCall.GetPackageName(a));
		assertEquals(1, UnityCall.GetServerlistId(a));
		assertEquals("1.0.1", UnityCall.GetClientVersion(a));
		assertEquals(Build.VERSION.SDK_INT, UnityCall.getAndroidSDKVersion());
		assertTrue(UnityCall.getRunMemory() > 0);

		// Text copied to the clipboard is read back unchanged.
		UnityCall.copyTextToClipboard("invite code 42");
		assertEquals("invite code 42", UnityCall.getTextFromClipboard());
	}

	/** Robolectric's ImageDecoder cannot read a file (SDK 34/35), so the album insert itself is not seen here. */
	@Test
	public void savePhotoSurvivesARealAndAMissingFile() throws Exception {
		Host.startServer();
		Activity a = Host.launchMain();
		File photo = new File(a.getCacheDir(), "shot.png");
		// ImageIO writes a real 4 by 4 PNG, so the first call gets an existing file.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo);
		UnityCall._SavePhoto(a, photo.getPath());
		File missing = new File(a.getCacheDir(), "missing.png");
		UnityCall._SavePhoto(a, missing.getPath());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Both calls return without throwing, and the last broadcast is the media scan for the
		// missing file's file URI.
		Intent scan = sent.get(sent.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals("file://" + missing.getPath(), scan.getDataString());
	}
}
