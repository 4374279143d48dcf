/*
 * Tests the user center screen and the eg_user JavaScript interface of its web page. The first
 * test opens the center without a login and expects only the not-logged-in toast and no Center.
 * The second logs in, then checks the loaded URL and the header's visibility rule, then calls each
 * interface method in turn: copy, recharge reload, banner link, cancel. A second Center is then
 * opened to test logout, since cancel has already finished the first. The openCenter and web
 * helpers are shared by both tests.
 */
package com.rensara.sdk.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alvavel.apo.Host;
import com.alvavel.apo.UnityCall;
import com.rensara.sdk.activity.Center;
import com.rensara.sdk.activity.HrefWebActivity;
import com.rensara.sdk.mgr.EGCenterPlugin;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.utils.RUtils;
import com.zalnolix.ggplay.yqfsxmcbt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 14: user center and its eg_user bridge. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

	/**
	 * Asks for the center through the same call the game uses, then returns the started Center;
	 * with no login no Center starts (see refusedWhenNotLoggedIn).
	 */
	static Center openCenter() {
		UnityCall.showUserCenter();
		return AnnounceAndLinkTest.open(Center.class);
	}

	static WebView web(Center c) {
		// Reads the private field by its name, so renaming mWebView in Center breaks every test
		// that uses this helper.
		return ReflectionHelpers.getField(c, "mWebView");
	}

	@Test
	public void refusedWhenNotLoggedIn() throws Exception {
		Host.startServer();
		Host.launchMain();
		UnityCall.showUserCenter();
		// Lets pending work run before checking that no Center came up.
		Host.pump(200);
		assertNull(Host.top(Center.class));
		// The toast is compared with the app's string resource, so rewording the message does not
		// break the test.
		assertEquals(Host.activities.get(0).getString(R.string.eg_string_check_no_login), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void centerLoadsAndBridgeWorks() throws Exception {
		Host.startServer();
		Host.launchMain();
		UnityCall.login();
		// Code "0" in the callback JSON marks a successful login; the token read next is the one
		// the URL and getToken must carry.
		assertTrue(Host.awaitUnity("OnLoginCallback", 10000).contains("\"Code\":\"0\""));
		String token = EGLoginMgr.getInstance().mUserInfo.token;

		Center c = openCenter();
		WebView w = web(c);
		String url = shadowOf(w).getLastLoadedUrl(); // centerUrl(), with the advertising id as device_id
		// device_id must equal the advertising id kept in the gms_ads_identifier preferences; if
		// none is stored, the expected text is "device_id=null".
		assertTrue(url, url.contains("device_id=" + c.getSharedPreferences("gms_ads_identifier", 0).getString("adid", null)));
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, w.getSettings().getMixedContentMode());
		assertTrue(url, url.startsWith("https://center.portal.example/user?") && url.contains("isCenter=yes"));
		// The trailing "&" pins uid as a whole value, so a longer uid with the same leading digits
		// would not match.
		assertTrue(url, url.contains("token=" + token) && url.contains("uid=" + EGLoginMgr.getInstance().mUserInfo.longUid + "&"));
		View header = c.findViewById(RUtils.getViewId(c, "eg_new_center_header"));
		// Page starts are fed straight to the WebView client: the header hides on the center's own
		// URL and shows again on another site.
		shadowOf(w).getWebViewClient().onPageStarted(w, url, null);
		assertEquals(View.GONE, header.getVisibility());
		shadowOf(w).getWebViewClient().onPageStarted(w, "https://shop.othersite.example/item/5", null);
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals(View.GONE, c.findViewById(RUtils.getViewId(c, "eg_new_web_no_more_show_ll")).getVisibility());
		EGCenterPlugin js = (EGCenterPlugin) shadowOf(w).getJavascriptInterface("eg_user");
		assertEquals(token, js.getToken());
		// Spaces around the text are trimmed before it reaches the clipboard.
		js.toCopy(" ABC-123 ");
		ClipboardManager cm = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("ABC-123", cm.getText().toString());
		js.SuccessRecharge(0);
		assertEquals(1, shadowOf(w).getReloadInvocations());
		// "ref&uid=" has two keys without values: the opened href drops ref and fills uid with the
		// user's long uid.
		js.clickBanner("self", "https://shop.example/go?ref&uid="); // keys without values get the user's
		Host.pump(200);
		assertEquals("https://shop.example/go?uid=" + EGLoginMgr.getInstance().mUserInfo.longUid,
				Host.top(HrefWebActivity.class).getIntent().getStringExtra("href_url"));
		js.cancel();
		assertTrue(c.isFinishing());

		// A fresh Center is needed because the first one is already finishing.
		c = openCenter();
		((EGCenterPlugin) shadowOf(web(c)).getJavascriptInterface("eg_user")).logout();
		assertTrue(c.isFinishing());
		// Code "3" reports the logout, after which the login manager must say no user is logged
		// in.
		assertTrue(Host.awaitUnity("OnLoginCallback", 5000).contains("\"Code\":\"3\""));
		assertFalse(EGLoginMgr.getInstance().isLogined());
	}
}
