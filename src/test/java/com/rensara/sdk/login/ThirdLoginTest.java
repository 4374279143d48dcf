/*
 * Tests Facebook and Google sign-in from the SDK's login entry screen under Robolectric, using
 * helpers statically imported from GuestAndAutoLoginTest. Each test starts the server, grants
 * storage, sets up device accounts where needed, and clicks a login row. It then checks the JSON
 * result, or the toast shown on failure, against the server's `tokens` and `accounts` maps.
 */
package com.rensara.sdk.login;

import static com.rensara.sdk.login.GuestAndAutoLoginTest.*;
import static org.junit.Assert.*;

import com.alvavel.apo.Host;
import com.rensara.sdk.fragment.LoginEntryNewFragment;
import com.rensara.utils.EGFileUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.SdkServer;

/** Job 9: Facebook and Google login through their stand-ins, and an expired Facebook token. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {

	@Test
	public void facebookThenGoogleLoginWithTheDeviceAccounts() throws Exception {
		SdkServer s = start();
		grantStorage();
		facebookOnDevice("Jane Fb", "100200300");
		googleOnDevice("jane@gmail.com");
		click(entry(), "eg_new_entry_login_fb_ll");
		JSONObject fb = result();
		assertEquals("0", fb.getString("Code"));
		assertFalse(fb.getBoolean("IsVisitor"));
		// The returned token is resolved through the server's token map to an account. This proves
		// the server issued that token for the account linked to the Facebook id, and that `UID`
		// carries the account's `cpUid`.
		SdkServer.Account fbAcc = s.accounts.get(s.tokens.get(fb.getString("Token")).uid);
		assertEquals("100200300", fbAcc.facebookId);
		assertEquals(fbAcc.cpUid, fb.getString("UID"));

		click(entry(), "eg_new_entry_login_gp_ll");
		JSONObject gp = result();
		assertEquals("0", gp.getString("Code"));
		SdkServer.Account gpAcc = s.accounts.get(s.tokens.get(gp.getString("Token")).uid);
		assertNotNull(gpAcc.googleId);
		assertEquals(gpAcc.cpUid, gp.getString("UID"));
		// Different internal uids show that Google sign-in reached its own account and was not
		// merged into the Facebook one.
		assertNotEquals(fbAcc.uid, gpAcc.uid);
	}

	@Test
	public void withoutDeviceAccountsSignInFailsOnTheEntryScreen() throws Exception {
		SdkServer s = start();
		grantStorage();
		LoginEntryNewFragment f = entry();
		// Both rows are clicked on the same fragment. The toast is reset before each click so the
		// wait below only sees the toast from that click.
		for (String way : new String[] {"eg_new_entry_login_fb_ll", "eg_new_entry_login_gp_ll"}) {
			ShadowToast.reset();
			click(f, way);
			Host.until(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
			assertEquals(str("eg_new_error_get_fb_login_tips"), ShadowToast.getTextOfLatestToast());
		}
		// A zero timeout returning null means no login callback was sent. The empty token map and
		// the still-running activity show that neither attempt reached the server or closed the
		// screen.
		assertNull(Host.awaitUnity("OnLoginCallback", 0));
		assertTrue(s.tokens.isEmpty());
		assertFalse(f.getActivity().isFinishing());
	}

	@Test
	public void expiredFacebookTokenIsRenewedThroughFacebook() throws Exception {
		SdkServer s = start();
		grantStorage();
		facebookOnDevice("Jane Fb", "100200300");
		click(entry(), "eg_new_entry_login_fb_ll");
		JSONObject first = result();
		// A tiny expiry value makes the saved token count as expired. After the restart, login
		// must renew it: same `UID`, new `Token`.
		EGFileUtils.saveString(ctx(), EGFileUtils.EG_SDK_TOKENID_EXTIME, "1");

		restart();
		JSONObject j = login();
		assertEquals("0", j.getString("Code"));
		assertEquals(first.getString("UID"), j.getString("UID"));
		assertNotEquals(first.getString("Token"), j.getString("Token"));
		assertFalse(j.getBoolean("IsVisitor"));
	}
}
