/*
 * Tests the activity page and the disclaimer page. The activity page test checks three cases: it
 * refuses before login, then opens the server's URL with the user's token and parameters, then
 * refuses again once the server drops the token. The disclaimer test builds its activity directly
 * under a French-Canadian locale and checks the language in the loaded URL. Page opening and URL
 * reading are borrowed from AnnounceAndLinkTest.
 */
package com.rensara.sdk.web;

import static org.junit.Assert.*;

import android.app.Activity;

import com.alvavel.apo.Host;
import com.alvavel.apo.UnityCall;
import com.rensara.sdk.activity.DisclaimersNewActivity;
import com.rensara.sdk.activity.PageActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.utils.StateCodeUtil;
import com.zalnolix.ggplay.yqfsxmcbt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Jobs 22 and 29: activity page and disclaimer. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPageTest {

	/**
	 * Only `role_id` is passed, so the URL check can find it as "&role_id=7".
	 */
	static Map<String, Object> params() {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("role_id", "7");
		return p;
	}

	@Test
	public void activityPageNeedsLoginThenOpensTheServersUrl() throws Exception {
		Host.startServer();
		Activity main = Host.launchMain();
		EGSDK.getInstance().openActivityPage(params());
		// Before login, the page answers with a toast and opens nothing.
		Host.pump(300);
		assertEquals(main.getString(R.string.eg_string_check_no_login), ShadowToast.getTextOfLatestToast());
		assertNull(Host.top(PageActivity.class));

		UnityCall.login();
		assertNotNull(Host.awaitUnity("OnLoginCallback", 10000));
		EGSDK.getInstance().openActivityPage(params());
		String url = AnnounceAndLinkTest.url(AnnounceAndLinkTest.open(PageActivity.class));
		// The URL must begin with the server's page address and the current user's token, and
		// include the role and app id after it.
		assertTrue(url, url.startsWith(Host.server.activityPageUrl + "?token="
				+ EGLoginMgr.getInstance().mUserInfo.token + "&"));
		assertTrue(url, url.contains("&role_id=7") && url.contains("&app_id=" + main.getString(R.string.eg_app_id)));

		// Clearing the server's tokens makes it refuse the current one. The test expects the
		// message for code -4 and no new activity.
		Host.server.tokens.clear(); // the server refuses the token
		int pages = Host.activities.size();
		EGSDK.getInstance().openActivityPage(params());
		// The wait result is ignored here; the assertEquals that follows fails if the toast never
		// changes.
		Host.until(() -> StateCodeUtil.getStringByCode(main, -4).equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals(StateCodeUtil.getStringByCode(main, -4), ShadowToast.getTextOfLatestToast());
		assertEquals(pages, Host.activities.size());
	}

	@Test
	@Config(qualifiers = "fr-rCA")
	public void disclaimerOpensInTheDeviceLanguage() throws Exception {
		Host.startServer();
		Host.launchMain();
		// The disclaimer activity is built and set up directly, then added to `Host.activities`
		// before `open` looks for it.
		Host.activities.add(Robolectric.buildActivity(DisclaimersNewActivity.class).setup().get());
		// The qualifier "fr-rCA" is expected to appear in the URL as "lang=fr-CA".
		assertEquals("https://center.portal.example/html?lang=fr-CA",
				AnnounceAndLinkTest.url(AnnounceAndLinkTest.open(DisclaimersNewActivity.class)));
	}
}
