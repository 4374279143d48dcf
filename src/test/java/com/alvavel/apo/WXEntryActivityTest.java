/*
 * Robolectric tests of WXEntryActivity, driven by the request and extra-info extras of
 * WechatHandlerActivity.
 */
package com.alvavel.apo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belrevex.fastsdk.unity.demo.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	/**
	 * Builds the entry intent and runs the activity through setup; the extra-info extra is added
	 * only when given, so a null leaves it absent.
	 */
	private static WXEntryActivity open(String req, String extInfo) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtra(WechatHandlerActivity.EXTRA_REQ, req);
		if (extInfo != null) i.putExtra(WechatHandlerActivity.EXTRA_EXT_INFO, extInfo);
		return Robolectric.buildActivity(WXEntryActivity.class, i).setup().get();
	}

	@Test
	public void requestOpensTheApp() {
		// A get request starts MainActivity and finishes the entry activity.
		WXEntryActivity a = open("get", null);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void showRequestToastsExtInfoOnlyWhenItHasOne() {
		// A show request without extra info shows no toast; with extra info, the toast text is
		// that info.
		open("show", null);
		assertNull(ShadowToast.getTextOfLatestToast());
		open("show", "room=42");
		assertEquals("room=42", ShadowToast.getTextOfLatestToast());
	}
}
