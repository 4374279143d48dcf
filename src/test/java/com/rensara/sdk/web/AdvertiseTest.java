/*
 * Tests the advertisement screen, driven by server config and per-ad "no more show" marks stored
 * in EGPreference. `launch` starts the app and waits until a given config value has been saved
 * locally, so each test acts only after init. The tests check when ads are held back, which ids
 * reach the page through `ad_data`, and how the page data and marks flow through the WebView and
 * its `eg_user` interface.
 */
package com.rensara.sdk.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.alvavel.apo.Host;
import com.alvavel.apo.UnityCall;
import com.rensara.sdk.activity.AdvertiseActivity;
import com.rensara.sdk.mgr.EGCenterPlugin;
import com.rensara.utils.DateTimeUtils;
import com.rensara.utils.EGPreference;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Job 19: advertisement. */
@RunWith(RobolectricTestRunner.class)
public class AdvertiseTest {

	static Activity launch(final String key, final String value) {
		final Activity main = Host.launchMain();
		// Waiting for the saved config value ensures init has finished before the test opens an
		// ad.
		assertTrue(Host.until(() -> value.equals(EGPreference.getCfgParams(main, key, null)), 5000));
		return main;
	}

	static void assertAnsweredWithoutAd(Activity main) {
		// Without an ad, Unity must get the cancel callback within 3 seconds and no
		// AdvertiseActivity may open.
		UnityCall.OpenAdvertise(main);
		assertNotNull(Host.awaitUnity("OnAdvertiseCancelled", 3000));
		assertNull(Host.top(AdvertiseActivity.class));
	}

	/** Robolectric's WebView loads nothing: play the page's start and finish to the screen's client. */
	static void pageLoaded(WebView w) {
		String url = shadowOf(w).getLastLoadedUrl();
		// Started is played before finished, the order the client expects from a real load.
		shadowOf(w).getWebViewClient().onPageStarted(w, url, null);
		shadowOf(w).getWebViewClient().onPageFinished(w, url);
	}

	@Test
	public void reviewAndInitCounterHoldAdsBack() throws Exception {
		Host.startServer().addAd("a1", "https://ad.example/1");
		// With "ad_times" at 3, ads open only from the third init. The first launch is held back
		// by review instead.
		Host.server.config.put("ad_times", "3");
		Host.server.config.put("in_review", "yes");
		assertAnsweredWithoutAd(launch("in_review", "yes"));
		Host.server.config.put("in_review", "no");
		assertAnsweredWithoutAd(launch("in_review", "no")); // second init: 2 < 3
		UnityCall.OpenAdvertise(launch("in_review", "no")); // third init
		assertTrue(Host.until(() -> Host.top(AdvertiseActivity.class) != null, 5000));
	}

	@Test
	public void serverAdsMinusTodaysMarksGoToThePage() throws Exception {
		Host.startServer().addAd("a1", "https://ad.example/1");
		Host.server.addAd("a2", "https://ad.example/2");
		Activity main = launch("ad_times", "1");
		long today = DateTimeUtils.getCurrentYMDUnixTimestamp();
		// Marks worth today+1 still hold, while today-1 has expired. So "a1" stays marked, "a2" is
		// free again, and the "anno" mark must not count as an ad.
		EGPreference.setAdvId(main, "a1", String.valueOf(today + 1));
		EGPreference.setAdvId(main, "a2", String.valueOf(today - 1)); // yesterday's mark expires
		EGPreference.setAdvId(main, "anno", String.valueOf(today + 1));
		UnityCall.OpenAdvertise(main);
		assertTrue(Host.until(() -> Host.top(AdvertiseActivity.class) != null, 5000));
		AdvertiseActivity ad = Host.top(AdvertiseActivity.class);
		String data = ad.getIntent().getStringExtra("ad_data");
		JSONArray arr = new JSONArray(data);
		// The first array holds both server ads. The second holds only marks still in force: "a1"
		// but not "a2".
		assertEquals(2, arr.getJSONArray(0).length());
		assertFalse(arr.getJSONArray(1).toString().contains("a2"));
		assertTrue(arr.getJSONArray(1).toString().contains("a1"));

		WebView w = ReflectionHelpers.getField(ad, "mWebView");
		assertEquals("https://ad.portal.example/ad_pic.html", shadowOf(w).getLastLoadedUrl());
		pageLoaded(w);
		// Once the load events have been played, the page receives the data through a javascript
		// URL with its backslashes doubled.
		assertEquals("javascript:AndroidData('" + data.replace("\\", "\\\\") + "')", shadowOf(w).getLastLoadedUrl());

		((EGCenterPlugin) shadowOf(w).getJavascriptInterface("eg_user")).noMoreShow("a2", true);
		ad.onBackPressed();
		assertNotNull(Host.awaitUnity("OnAdvertiseCancelled", 3000));
		assertTrue(ad.isFinishing());
		// With every ad marked, the next open answers without showing anything.
		assertAnsweredWithoutAd(main); // both marked today
	}
}
