/*
 * Robolectric tests of binding a logged-in guest to other logins, switching account, logging out
 * and binding an e-mail. They reuse the static start, login, screen and click steps of
 * GuestAndAutoLoginTest. They read the server's Account objects to see what each bind stored. A
 * guest's account is found through the saved device id and the server's guests map.
 */
package com.rensara.sdk.login;

import static com.rensara.sdk.login.GuestAndAutoLoginTest.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;

import com.alvavel.apo.Host;
import com.alvavel.apo.UnityCall;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.fragment.LoginBandingEGAccountFragment;
import com.rensara.sdk.fragment.LoginBandingEmailFragment;
import com.rensara.sdk.fragment.LoginEntryNewFragment;
import com.rensara.sdk.fragment.LoginHadAccFragment;
import com.rensara.sdk.fragment.LoginRelateFragment;
import com.rensara.utils.EGFileUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.server.SdkServer;

/** Jobs 10-13: associate account, switch account, logout, bind e-mail. */
@RunWith(RobolectricTestRunner.class)
public class AccountBindTest {

	/**
	 * Opens the relate screen through the Unity bridge and checks that its three login rows and
	 * close button are bound.
	 */
	static LoginRelateFragment relate() {
		UnityCall.AssociaAccount(ctx());
		return screen(LoginRelateFragment.class, "eg_new_relate_fb_ll", "eg_new_relate_gp_ll", "eg_new_relate_eg_ll", "eg_new_relate_close_btn");
	}

	static LoginBandingEGAccountFragment bindAccountScreen() {
		return screen(LoginBandingEGAccountFragment.class, "eg_new_bind_eg_close_btn",
				"eg_new_pay_reg_banding_account_et", "eg_new_pay_reg_banding_input_pwd_et", "eg_new_pay_reg_or_banding_btn");
	}

	/**
	 * Types the name and the fixed password secret1 on the bind screen and clicks the bind button;
	 * the result arrives as a login callback.
	 */
	static void bindAccount(String name) {
		LoginBandingEGAccountFragment b = bindAccountScreen();
		type(b, "eg_new_pay_reg_banding_account_et", name);
		type(b, "eg_new_pay_reg_banding_input_pwd_et", "secret1");
		click(b, "eg_new_pay_reg_or_banding_btn");
	}

	/**
	 * A bind keeps the guest's UID, answers Code 0 and clears IsVisitor.
	 */
	static void assertSameUser(JSONObject guest, JSONObject j) throws Exception {
		assertEquals("0", j.getString("Code"));
		assertEquals(guest.getString("UID"), j.getString("UID"));
		assertFalse(j.getBoolean("IsVisitor"));
	}

	@Test
	public void guestIsBoundToFacebookGoogleAndAnEgAccount() throws Exception {
		SdkServer s = start();
		facebookOnDevice("Jane Fb", "100200300");
		googleOnDevice("jane@gmail.com");
		JSONObject guest = login();
		// This is the server account of the logged-in guest, and its fields change as each bind is
		// stored.
		SdkServer.Account acc = s.accounts.get(s.guests.get(saved(EGFileUtils.EG_SDK_DEVICEID)));
		// The relate screen is opened anew for each of the three binds.
		click(relate(), "eg_new_relate_fb_ll");
		assertSameUser(guest, result());
		// The Facebook id bound is the one stored as the device account's password.
		assertEquals("100200300", acc.facebookId);
		click(relate(), "eg_new_relate_gp_ll");
		assertSameUser(guest, result());
		assertNotNull(acc.googleId);
		click(relate(), "eg_new_relate_eg_ll");
		bindAccount("jane0001");
		JSONObject j = result();
		assertSameUser(guest, j);
		assertTrue(j.getBoolean("IsBindAccount"));
		assertEquals("jane0001", acc.username);
	}

	@Test
	public void facebookBoundElsewhereShowsSwitchTipsThenTheHadAccountScreen() throws Exception {
		SdkServer s = start();
		s.addAccount("other001", "x").facebookId = "999";
		facebookOnDevice("Other Fb", "999");
		login();
		click(relate(), "eg_new_relate_fb_ll");
		// That Facebook id already belongs to another account, so a dialog appears. Its positive
		// button leads to the had-account screen while the guest stays logged in.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertNotNull("the guest stays logged in", EGSDKImpl.getInstance().getUserInfo());
		LoginHadAccFragment had = screen(LoginHadAccFragment.class, "eg_new_switch_login_entry_back",
				"eg_new_entry_login_fb_ll", "eg_new_entry_login_gp_ll", "eg_new_entry_login_eg_ll");
		click(had, "eg_new_entry_login_fb_ll");
		// Logging in with Facebook from that screen gives the other account's UID.
		assertEquals(s.account("other001").cpUid, result().getString("UID"));
	}

	@Test
	public void switchAccountLogsOutAndShowsTheEntryScreen() throws Exception {
		start();
		// Storage is granted first, so the guest row on the entry screen logs in without a
		// permission dialog.
		grantStorage();
		JSONObject guest = login();
		UnityCall.switchAccount();
		assertEquals("3", result().getString("Code"));
		click(screen(LoginEntryNewFragment.class), "eg_new_entry_login_guest_ll");
		// The same device id leads back to the same guest UID.
		assertEquals(guest.getString("UID"), result().getString("UID"));
	}

	@Test
	public void logoutTellsCodeThreeAndTurnsAutoLoginOff() throws Exception {
		start();
		login();
		UnityCall.logout();
		assertEquals("3", result().getString("Code"));
		// After logout EG_LOGIN_DIRECTLY reads 0; the default -1 would mean it was never written.
		assertEquals(0, EGFileUtils.readInt(ctx(), EGFileUtils.EG_LOGIN_DIRECTLY, -1));
		restart();
		UnityCall.login();
		screen(LoginEntryNewFragment.class);
		// After the restart, login shows the entry screen and sends no callback.
		assertNull(Host.awaitUnity("OnLoginCallback", 0));
	}

	@Test
	public void bindEmailNeedsLoginThenAnEgAccountThenTheEmail() throws Exception {
		SdkServer s = start();
		final List<Integer> codes = new ArrayList<Integer>();
		EGSDK.BindindCallback cb = (code, info) -> codes.add(code);
		EGSDK.getInstance().bindingEmail(cb);
		Host.pump(200);
		// Without a login, bindingEmail only shows a toast.
		assertEquals(str("eg_string_check_no_login"), ShadowToast.getTextOfLatestToast());

		login();
		EGSDK.getInstance().bindingEmail(cb);
		Host.pump(200);
		// A logged-in guest must first bind an account before an e-mail can be bound.
		assertEquals(str("eg_new_account_binding_email_no_acc"), ShadowToast.getTextOfLatestToast());
		bindAccount("jane0001");
		assertEquals("0", result().getString("Code"));

		EGSDK.getInstance().bindingEmail(cb);
		LoginBandingEmailFragment e = screen(LoginBandingEmailFragment.class, "eg_new_bind_email_close_btn",
				"eg_new_bind_email_et", "eg_new_bind_email_btn");
		type(e, "eg_new_bind_email_et", "jane@mail.example");
		click(e, "eg_new_bind_email_btn");
		Host.until(() -> !codes.isEmpty(), 5000);
		assertEquals("jane@mail.example", s.account("jane0001").email);

		EGSDK.getInstance().bindingEmail(cb);
		Host.until(() -> codes.size() > 1, 5000);
		// The first bind answers 0, and the later bindingEmail call answers 4.
		assertEquals("[0, 4]", codes.toString());
	}
}
