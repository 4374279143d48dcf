/*
 * Checks what the SDK keeps between starts. EGFileUtils values written through one activity are
 * read back through a second one. AccountMgr's remembered accounts reload after its singleton is
 * cleared by reflection. The SDK's activity is set before the first AccountMgr.getInstance.
 */
package com.rensara.utils;

import static org.junit.Assert.*;

import android.app.Activity;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.AccountMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** What the SDK keeps across starts: the EGFileUtils data file and the remembered accounts. */
@RunWith(RobolectricTestRunner.class)
public class KeptDataTest {

	@Test
	public void fileValuesAreReadBackAndMissingKeysGiveNullOrDefault() {
		Activity a = Robolectric.setupActivity(Activity.class);
		// Before any save, a string key reads null and an int key reads the default passed in (7).
		assertNull(EGFileUtils.readString(a, EGFileUtils.EG_SDK_TOKENID));
		assertEquals(7, EGFileUtils.readInt(a, EGFileUtils.EG_SDK_LOGIN_TYPE, 7));
		EGFileUtils.saveString(a, EGFileUtils.EG_SDK_TOKENID, "t1");
		EGFileUtils.saveString(a, EGFileUtils.EG_SDK_UID, "u1");
		EGFileUtils.saveInt(a, EGFileUtils.EG_SDK_LOGIN_TYPE, 3);
		// Saving the same key again overwrites it: t1 becomes t2.
		EGFileUtils.saveString(a, EGFileUtils.EG_SDK_TOKENID, "t2");
		// Saving null makes the key read back as null, the same as a key never saved.
		EGFileUtils.saveString(a, EGFileUtils.EG_SDK_UID, null);
		// a new activity of the app (a later start) reads the same file
		Activity b = Robolectric.setupActivity(Activity.class);
		assertEquals("t2", EGFileUtils.readString(b, EGFileUtils.EG_SDK_TOKENID));
		assertNull(EGFileUtils.readString(b, EGFileUtils.EG_SDK_UID));
		// Reading 3 rather than the default 7 shows the saved int outlived the first activity.
		assertEquals(3, EGFileUtils.readInt(b, EGFileUtils.EG_SDK_LOGIN_TYPE, 7));
	}

	@Test
	public void rememberedAccountsSurviveANewInstance() {
		ReflectionHelpers.setField(EGSDKImpl.getInstance(), "mActivity", Robolectric.setupActivity(Activity.class));
		// Clearing the singleton makes getInstance build a new manager, which must load its
		// accounts from storage.
		ReflectionHelpers.setStaticField(AccountMgr.class, "mInstance", null);
		AccountMgr m = AccountMgr.getInstance();
		m.addDefault(new AccountMgr.Account("alice", "p1", "n1", "0"));
		m.addDefault(new AccountMgr.Account("bob", "p2", "n2", "0"));
		// A name already present is replaced, not added again: there are still 2 accounts, and
		// alice, now with p3/n3, is the default.
		m.addDefault(new AccountMgr.Account("alice", "p3", "n3", "0"));
		assertEquals(2, m.mAccounts.size());
		assertEquals("p3", m.getDefault().old_pwd);
		// Index 1 is bob here; he becomes the default and delDefaultPwd clears both of his
		// passwords.
		m.setDefault(1);
		m.delDefaultPwd();

		ReflectionHelpers.setStaticField(AccountMgr.class, "mInstance", null);
		AccountMgr n = AccountMgr.getInstance();
		// After the reload, bob is still the default, with both passwords null, and alice sits at
		// index 1.
		assertEquals(2, n.mAccounts.size());
		assertEquals("bob", n.getDefault().account);
		assertNull(n.getDefault().old_pwd);
		assertNull(n.getDefault().new_pwd);
		AccountMgr.Account alice = n.mAccounts.get(1);
		// alice keeps all four fields exactly as last added.
		assertEquals("alice p3 n3 0", alice.account + " " + alice.old_pwd + " " + alice.new_pwd + " " + alice.type);
	}
}
