/*
 * Robolectric tests of the login entry screen and of the account login, register and
 * forgotten-password screens. Each test starts with nobody logged in and opens a screen through
 * the GuestAndAutoLoginTest steps. It then types into and clicks bound views. Checks cover the
 * toast, the login callback sent to Unity, the SdkServer's tokens and accounts, and what the
 * account screen shows for the remembered account.
 */
package com.rensara.sdk.login;

import static com.rensara.sdk.login.GuestAndAutoLoginTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alvavel.apo.Host;
import com.alvavel.apo.UnityCall;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.fragment.LoginEntryNewFragment;
import com.rensara.sdk.fragment.LoginFindPwdByEmailFragment;
import com.rensara.sdk.fragment.LoginNewLoginFragment;
import com.rensara.sdk.fragment.LoginRegNewFragment;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.utils.EGFileUtils;
import com.rensara.utils.PermissionUtils;
import com.rensara.utils.StateCodeUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.server.SdkServer;

/** Jobs 5-8: the login entry screen, EG account login, register, forgot password by e-mail. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
	/**
	 * The password used for the server accounts here, which the server stores as its md5.
	 */
	static final String PWD = "secret1";
	/**
	 * View name of the password field.
	 */
	static final String PASS = "eg_new_account_login_pwd";

	/**
	 * Fills both fields and clicks login; the wait comes before the click so that tries in a row
	 * are not dropped as too fast.
	 */
	static void tryLogin(LoginNewLoginFragment f, String name, String pwd) {
		type(f, "eg_new_account_login_username", name);
		type(f, PASS, pwd);
		Host.pump(1000); // the button takes one click a second
		click(f, "eg_new_account_login_eglogin");
	}

	@Test
	public void entryScreenAsksForStorageThenGuestEgAccountAndClose() throws Exception {
		start();
		LoginEntryNewFragment f = entry();
		click(f, "eg_new_entry_login_guest_ll");
		// The guest row first shows a storage dialog, and confirming it requests
		// PermissionUtils.perForSdStore.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		NewMainDialogActivity a = (NewMainDialogActivity) f.getActivity();
		ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
		assertArrayEquals(PermissionUtils.perForSdStore, r.requestedPermissions);
		grantStorage();
		// Robolectric does not answer the permission request itself, so the grant is fed back to
		// the activity by hand.
		a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		JSONObject j = result();
		assertEquals("0", j.getString("Code"));
		assertTrue(j.getBoolean("IsVisitor"));
		// A guest login finishes the dialog activity.
		assertTrue(a.isFinishing());

		LoginNewLoginFragment login = accountScreen();
		// Back from the account screen returns to the entry screen, whose close button finishes
		// its activity.
		click(login, "eg_new_login_back_btn");
		LoginEntryNewFragment again = screen(LoginEntryNewFragment.class);
		click(again, "eg_new_switch_login_entry_close");
		assertTrue(again.getActivity().isFinishing());
	}

	@Test
	public void accountLoginChecksInputThenLogsInAndRemembersTheAccount() throws Exception {
		SdkServer s = start();
		SdkServer.Account acc = s.addAccount("player01", SdkServer.md5(PWD));
		grantStorage();
		LoginNewLoginFragment f = accountScreen();
		// Each row is a name, a password and the expected toast. The rows are an empty, a
		// one-letter and a 31-letter name, then a 2-character and a 19-character password.
		String[][] refused = {{"", PWD, "eg_string_user_hint_name_empty"}, {"p", PWD, "eg_string_user_hint_name_short"},
				{"p234567890123456789012345678901", PWD, "eg_string_user_hint_name_long"},
				{"player01", "ab", "eg_new_pay_input_pwd_check_tip"}, {"player01", "s234567890123456789", "eg_new_pay_input_pwd_check_tip"}};
		for (String[] r : refused) {
			tryLogin(f, r[0], r[1]);
			assertEquals(str(r[2]), ShadowToast.getTextOfLatestToast());
		}
		// The mask is sent as a password, the server answers 1002 and no token is issued.
		tryLogin(f, "player01", "********"); // typed like the remembered-password mask, with none remembered
		String wrong = StateCodeUtil.getStringByCode(ctx(), 1002);
		assertTrue(Host.until(() -> wrong.equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(s.tokens.isEmpty());
		tryLogin(f, "player01", PWD);
		JSONObject j = result();
		assertEquals("0", j.getString("Code"));
		assertEquals(acc.cpUid, j.getString("UID"));
		assertFalse(j.getBoolean("IsVisitor"));

		// Reopening shows the remembered name and the mask, and editing the name clears the
		// password.
		f = accountScreen();
		assertEquals("player01", text(f, "eg_new_account_login_username"));
		assertEquals("********", text(f, PASS));
		type(f, "eg_new_account_login_username", "someone");
		assertEquals("", text(f, PASS));
		click(f, "eg_new_egaccount_list_image_btn");
		// The account list is the private popupWindow field, read by reflection, and its first
		// row's name is clicked.
		ListView list = (ListView) ((PopupWindow) ReflectionHelpers.getField(f, "popupWindow")).getContentView();
		list.getAdapter().getView(0, null, list).findViewById(list.getResources().getIdentifier(
				"eg_new_login_list_account_tv", "id", list.getContext().getPackageName())).performClick();
		assertEquals("player01", text(f, "eg_new_account_login_username"));
		assertEquals("********", text(f, PASS));
	}

	@Test
	public void refusedTokenAnswersEveryLoginTry() throws Exception {
		SdkServer s = start();
		s.addAccount("player01", SdkServer.md5(PWD));
		grantStorage();
		LoginNewLoginFragment f = accountScreen();
		// With tokenSeconds at -10 the issued token is refused, so each try ends in Code -4, the
		// second as well as the first.
		s.tokenSeconds = -10;
		for (int i = 0; i < 2; i++) {
			tryLogin(f, "player01", PWD);
			assertEquals("-4", result().getString("Code"));
		}
	}

	@Test
	public void wrongPasswordForgetsTheRememberedPassword() throws Exception {
		SdkServer s = start();
		s.addAccount("player01", SdkServer.md5("changed"));
		grantStorage();
		// The device remembers the old password while the server holds a new one.
		AccountMgr.getInstance().addDefault(new AccountMgr.Account("player01", "x", SdkServer.md5(PWD), "0"));
		LoginNewLoginFragment f = accountScreen();
		assertEquals("********", text(f, PASS));
		Host.pump(1000);
		click(f, "eg_new_account_login_eglogin");
		String wrong = StateCodeUtil.getStringByCode(ctx(), 1002);
		assertTrue(Host.until(() -> wrong.equals(ShadowToast.getTextOfLatestToast()), 5000));
		// The failed login clears the password field and the remembered password, and sends no
		// callback.
		assertEquals("", text(f, PASS));
		assertNull(AccountMgr.getInstance().getDefault().new_pwd);
		assertNull(Host.awaitUnity("OnLoginCallback", 0));
	}

	@Test
	public void registerRefusesATakenNameThenTheNewNameLogsInOnALaterStart() throws Exception {
		SdkServer s = start();
		s.addAccount("player01", SdkServer.md5(PWD));
		grantStorage();
		click(accountScreen(), "eg_new_fragment_header_right_btn");
		LoginRegNewFragment reg = screen(LoginRegNewFragment.class, "eg_reg_btn_register", "eg_reg_et_input_username", "eg_reg_et_input_pwd");
		type(reg, "eg_reg_et_input_username", "player01");
		type(reg, "eg_reg_et_input_pwd", PWD);
		click(reg, "eg_reg_btn_register");
		// 1006 is the answer for a taken name, and the same form then registers a new name.
		String taken = StateCodeUtil.getStringByCode(ctx(), 1006);
		assertTrue(Host.until(() -> taken.equals(ShadowToast.getTextOfLatestToast()), 5000));
		type(reg, "eg_reg_et_input_username", "newbie01");
		click(reg, "eg_reg_btn_register");
		JSONObject j = result();
		assertEquals("0", j.getString("Code"));
		assertEquals(s.account("newbie01").cpUid, j.getString("UID"));

		// An expiry time of 1 makes the saved token count as expired, so the restart shows the
		// account screen filled in with the new name.
		EGFileUtils.saveString(ctx(), EGFileUtils.EG_SDK_TOKENID_EXTIME, "1");
		restart();
		UnityCall.login();
		LoginNewLoginFragment f = screen(LoginNewLoginFragment.class);
		assertEquals("newbie01", text(f, "eg_new_account_login_username"));
		Host.pump(1000);
		click(f, "eg_new_account_login_eglogin");
		assertEquals(j.getString("UID"), result().getString("UID"));
	}

	@Test
	public void forgotPasswordByEmailThenLogInWithTheMailedOne() throws Exception {
		SdkServer s = start();
		// The account has an e-mail, so the reset mail can go out; the server keeps the mailed
		// password in mails.
		s.addAccount("player01", SdkServer.md5(PWD)).email = "p1@mail.example";
		grantStorage();
		click(accountScreen(), "eg_new_account_login_forgetpwd");
		LoginFindPwdByEmailFragment e = screen(LoginFindPwdByEmailFragment.class, "eg_new_find_pwd_back_btn",
				"eg_new_find_pwd_account_et", "eg_new_find_pwd_email_et", "eg_new_find_pwd_send_btn");
		type(e, "eg_new_find_pwd_account_et", "player01");
		type(e, "eg_new_find_pwd_email_et", "p1@mail.example");
		click(e, "eg_new_find_pwd_send_btn");
		LoginNewLoginFragment f = screen(LoginNewLoginFragment.class);
		assertEquals(str("eg_new_frag_find_pwd_sent"), ShadowToast.getTextOfLatestToast());
		// Logging in with the mailed password answers Code 0.
		tryLogin(f, "player01", s.mails.get("p1@mail.example"));
		assertEquals("0", result().getString("Code"));
	}
}
