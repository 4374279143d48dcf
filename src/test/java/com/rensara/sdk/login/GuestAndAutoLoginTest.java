/*
 * Robolectric tests of the first guest login and of auto login with a saved, expired or refused
 * token or with no network. The file also holds the static steps the other login tests import.
 * start gives a server and MainActivity with nobody logged in. login and result read the
 * OnLoginCallback JSON, and screen, click, type and clickDialog drive the SDK's login dialog.
 * Across restarts the tests compare what the device saved with what the SdkServer holds.
 */
package com.rensara.sdk.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.alvavel.apo.Host;
import com.alvavel.apo.UnityCall;
import com.facebook.login.LoginManager;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.fragment.LoginEntryNewFragment;
import com.rensara.sdk.fragment.LoginNewLoginFragment;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.utils.EGFileUtils;
import com.rensara.utils.PermissionUtils;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.server.SdkServer;

/** Jobs 3 and 4: first login as a guest, relate type 0, auto login with the saved or an expired token.
 * Its static steps (start, screens, clicks) serve the other login tests too. */
@RunWith(RobolectricTestRunner.class)
public class GuestAndAutoLoginTest {

	static JSONObject login() throws Exception {
		UnityCall.login();
		return result();
	}

	static JSONObject result() throws Exception {
		// OnLoginCallback gets 10000 ms, the test fails if none comes, and the message is parsed
		// as JSON.
		String m = Host.awaitUnity("OnLoginCallback", 10000);
		assertNotNull("no OnLoginCallback", m);
		return new JSONObject(m);
	}

	/** A later start of the app: the SDK is destroyed and MainActivity launched again. */
	static void restart() {
		EGSDK.getInstance().destroy();
		// The login manager's user is cleared by hand, so the restart begins with nobody logged
		// in.
		EGLoginMgr.getInstance().mUserInfo = null;
		Host.launchMain();
	}

	/**
	 * The SDK's current activity, which is null after destroy until MainActivity is launched
	 * again.
	 */
	static Activity ctx() {
		return EGSDKImpl.getInstance().getContext();
	}

	static String saved(String key) {
		return EGFileUtils.readString(ctx(), key);
	}

	static String str(String name) {
		return RUtils.getString(ctx(), name);
	}

	static void grantStorage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.perForSdStore);
	}

	static void facebookOnDevice(String name, String id) {
		Account a = new Account(name, "com.facebook.auth.login");
		shadowOf(AccountManager.get(ctx())).addAccount(a);
		// The Facebook id goes into the device account's password.
		AccountManager.get(ctx()).setPassword(a, id);
	}

	static void googleOnDevice(String email) {
		shadowOf(AccountManager.get(ctx())).addAccount(new Account(email, "com.google"));
	}

	/** Waits for the login dialog to show the fragment and checks the views the fragment binds. */
	static <T extends Fragment> T screen(final Class<T> cls, String... bound) {
		// A one-element array lets the lambda set the found fragment, and the last matching
		// fragment with a view wins.
		final Fragment[] f = new Fragment[1];
		assertTrue(cls.getSimpleName(), Host.until(() -> {
			NewMainDialogActivity a = Host.top(NewMainDialogActivity.class);
			if (a != null) for (Fragment x : a.getSupportFragmentManager().getFragments())
				if (cls.isInstance(x) && x.getView() != null) f[0] = x;
			return f[0] != null;
		}, 10000));
		// Each named view must be bound, or v fails with that name.
		for (String id : bound) v(f[0], id);
		return cls.cast(f[0]);
	}

	static View v(Fragment f, String id) {
		// Views are looked up by resource name through RUtils, so a renamed id fails here.
		View x = f.getView().findViewById(RUtils.getViewId(ctx(), id));
		assertNotNull(id, x);
		return x;
	}

	static void click(Fragment f, String id) {
		v(f, id).performClick();
		// Pumping 200 ms lets the work the click posted run before the next step.
		Host.pump(200);
	}

	static void type(Fragment f, String id, String text) {
		((EditText) v(f, id)).setText(text);
	}

	static String text(Fragment f, String id) {
		return ((EditText) v(f, id)).getText().toString();
	}

	static void clickDialog(int button) {
		assertTrue(Host.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		Host.pump(200);
	}

	/** The server stand-in and MainActivity, with nobody logged in (as in a new process on a new device). */
	static SdkServer start() throws Exception {
		SdkServer s = Host.startServer();
		EGLoginMgr.getInstance().mUserInfo = null;
		// The Facebook login is logged out too, so no session carries over from an earlier test.
		LoginManager.getInstance().logOut();
		Host.launchMain();
		return s;
	}

	/** The login entry screen, as login shows it after a logout (now or on an earlier start). */
	static LoginEntryNewFragment entry() throws Exception {
		// A logged-in user is logged out first with Code 3. Otherwise EG_LOGIN_OUT is set to 1, as
		// after a logout, so login opens the entry screen instead of logging in automatically.
		if (EGLoginMgr.getInstance().isLogined()) {
			UnityCall.logout();
			assertEquals("3", result().getString("Code"));
		} else {
			EGFileUtils.saveInt(ctx(), EGFileUtils.EG_LOGIN_OUT, 1);
		}
		UnityCall.login();
		return screen(LoginEntryNewFragment.class, "eg_new_entry_login_fb_ll", "eg_new_entry_login_eg_ll",
				"eg_new_entry_login_gp_ll", "eg_new_entry_login_guest_ll", "eg_new_switch_login_entry_close");
	}

	/** The EG account login screen, opened from the entry screen. */
	static LoginNewLoginFragment accountScreen() throws Exception {
		click(entry(), "eg_new_entry_login_eg_ll");
		return screen(LoginNewLoginFragment.class, "eg_new_account_login_username", "eg_new_account_login_pwd",
				"eg_new_account_login_eglogin", "eg_new_account_login_forgetpwd", "eg_new_login_list_ll",
				"eg_new_egaccount_list_image_btn", "eg_new_login_back_btn", "eg_new_fragment_header_right_btn");
	}

	@Test
	public void firstLoginAsGuestThenAutoLoginWithSavedToken() throws Exception {
		SdkServer s = start();
		JSONObject j = login();
		assertEquals("0", j.getString("Code"));
		assertTrue(j.getBoolean("IsVisitor"));
		// The guest account is found on the server through the device id the SDK saved.
		String androidId = saved(EGFileUtils.EG_SDK_DEVICEID);
		SdkServer.Account guest = s.accounts.get(s.guests.get(androidId));
		assertEquals(guest.cpUid, j.getString("UID"));
		assertTrue(s.tokens.containsKey(j.getString("Token")));
		// One login issues exactly one token.
		assertEquals(1, s.tokens.size());

		restart();
		JSONObject again = login();
		assertEquals("0", again.getString("Code"));
		// After the restart the saved token is used again, with the same UID and no new token on
		// the server.
		assertEquals(j.getString("Token"), again.getString("Token"));
		assertEquals(guest.cpUid, again.getString("UID"));
		assertEquals(1, s.tokens.size());
		// Only logs tagged Unity may contain the token.
		for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
			if (!"Unity".equals(l.tag)) assertFalse(l.msg, l.msg.contains(again.getString("Token")));
		}
	}

	@Test
	public void expiredTokenGetsANewGuestToken() throws Exception {
		SdkServer s = start();
		String old = login().getString("Token");
		// The token expires both on the server and on the device, so the restart must get a new
		// guest token, which is then saved.
		s.tokens.get(old).expireTime = 1;
		EGFileUtils.saveString(ctx(), EGFileUtils.EG_SDK_TOKENID_EXTIME, "1");

		restart();
		JSONObject j = login();
		assertEquals("0", j.getString("Code"));
		assertNotEquals(old, j.getString("Token"));
		assertEquals(j.getString("Token"), saved(EGFileUtils.EG_SDK_TOKENID));
		assertTrue(j.getBoolean("IsVisitor"));
	}

	@Test
	public void relateTypeZeroShowsTheAccountLoginScreen() throws Exception {
		SdkServer s = start();
		login();
		// With relateType 0 and no saved token, login shows the account screen and sends no
		// callback within 300 ms.
		s.accounts.get(s.guests.get(saved(EGFileUtils.EG_SDK_DEVICEID))).relateType = 0;
		EGFileUtils.saveString(ctx(), EGFileUtils.EG_SDK_TOKENID, null);

		restart();
		UnityCall.login();
		screen(LoginNewLoginFragment.class, "eg_new_account_login_username", "eg_new_account_login_pwd");
		assertNull(Host.awaitUnity("OnLoginCallback", 300));
	}

	@Test
	public void tokenRefusedRetriesTwiceThenTellsOnce() throws Exception {
		SdkServer s = start();
		// Every token is refused, so one login makes three token requests, the first plus two
		// retries, and shows the -4 toast once.
		s.tokenSeconds = -10;
		UnityCall.login();
		Host.pump(3000);
		assertEquals(3, s.tokens.size());
		assertEquals(StateCodeUtil.getStringByCode(ctx(), -4), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		UnityCall.login(); // a later login gets the same tries and notice
		Host.pump(3000);
		// A second login adds three more, giving 3 + 3 = 6.
		assertEquals(6, s.tokens.size());
		assertEquals(StateCodeUtil.getStringByCode(ctx(), -4), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineAutoLoginAnswersTwiceAndStopsEachTime() throws Exception {
		SdkServer s = start();
		String token = login().getString("Token");
		restart();
		ConnectivityManager cm = (ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// There is no active network from here on, and the online info is kept to restore it.
		shadowOf(cm).setActiveNetworkInfo(null);
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			UnityCall.login();
			Host.pump(1500);
			// Each offline login sends two callbacks with Code 2, no third within 500 ms, and
			// exactly one no-network toast.
			for (int n = 0; n < 2; n++) assertEquals("2", result().getString("Code"));
			assertNull(Host.awaitUnity("OnLoginCallback", 500));
			assertEquals(1, ShadowToast.shownToastCount());
			assertEquals(StateCodeUtil.getStringByCode(ctx(), StateCodeUtil.NO_NETWORK), ShadowToast.getTextOfLatestToast());
		}
		shadowOf(cm).setActiveNetworkInfo(online);
		// Back online, the saved token logs in again and no new token is issued.
		assertEquals(token, login().getString("Token"));
		assertEquals(1, s.tokens.size());
	}
}
