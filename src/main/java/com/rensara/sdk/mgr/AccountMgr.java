/*
 * Holds the remembered accounts in memory and mirrors each change to SharedPreferences as one JSON
 * array string. The singleton loads the stored list once, when getInstance first creates it, using
 * the activity from EGSDKImpl. If that activity is not available yet, the list starts empty and is
 * not loaded again later. Every mutating method (addDefault, setDefault, delDefaultPwd) rewrites
 * the whole stored array through save.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.Context;

import com.rensara.sdk.api.EGSDKImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 记住的EG账号列表，第一个为默认账号；以JSON保存在SharedPreferences中
 */
public class AccountMgr {
	private static final String EG_PREF_ACCOUNTS = "eg_accounts";
	private static final String KEY_ACCOUNTS = "accounts";
	private static AccountMgr mInstance;

	/**
	 * The order is meaningful, and index 0 is the default. The list is public, but only the
	 * methods of this class call save, so direct edits to it are not persisted.
	 */
	public List<Account> mAccounts = new ArrayList<Account>();

	/**
	 * A field left null is not written to storage and comes back as null on load.
	 */
	public static class Account {
		public String account;
		public String old_pwd;
		public String new_pwd;
		public String type;

		public Account() {
		}

		public Account(String account, String old_pwd, String new_pwd, String type) {
			this.account = account;
			this.old_pwd = old_pwd;
			this.new_pwd = new_pwd;
			this.type = type;
		}
	}

	/**
	 * load runs only at creation, so the stored list is read at most once per process.
	 */
	public static AccountMgr getInstance() {
		if (mInstance == null) {
			mInstance = new AccountMgr();
			mInstance.load();
		}
		return mInstance;
	}

	/**
	 * 设为默认账号（放到第一个），同名账号被替换
	 */
	public void addDefault(Account acc) {
		// Drops every entry with the same account name first, so a name appears at most once.
		// Example: [b, a, c] with addDefault(a') gives [a', b, c].
		removeAccount(acc.account);
		mAccounts.add(0, acc);
		save();
	}

	public Account getDefault() {
		return mAccounts.size() > 0 ? mAccounts.get(0) : null;
	}

	/**
	 * A position outside the list is ignored and nothing is saved. Example: position 2 of [a, b,
	 * c] gives [c, a, b].
	 */
	public void setDefault(int position) {
		if (position < 0 || position >= mAccounts.size()) {
			return;
		}
		mAccounts.add(0, mAccounts.remove(position));
		save();
	}

	/**
	 * 删除默认账号保存的密码（密码错误时）
	 */
	public void delDefaultPwd() {
		Account acc = getDefault();
		if (acc != null) {
			// The account name and type are kept, so the account stays in the list without its
			// passwords.
			acc.old_pwd = null;
			acc.new_pwd = null;
			save();
		}
	}

	private void removeAccount(String account) {
		// The loop walks backwards so that a removal does not shift indexes that are still to be
		// visited, and it removes all duplicates. An entry with a null name never matches.
		for (int i = mAccounts.size() - 1; i >= 0; i--) {
			String name = mAccounts.get(i).account;
			if (name != null && name.equals(account)) {
				mAccounts.remove(i);
			}
		}
	}

	private void load() {
		Activity context = EGSDKImpl.getInstance().getContext();
		if (context == null) {
			return;
		}
		String json = context.getSharedPreferences(EG_PREF_ACCOUNTS, Context.MODE_PRIVATE).getString(KEY_ACCOUNTS, null);
		// When nothing has been stored yet, the list simply stays empty.
		if (json == null) {
			return;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				mAccounts.add(new Account(obj.optString("account", null), obj.optString("old_pwd", null),
						obj.optString("new_pwd", null), obj.optString("type", null)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void save() {
		Activity context = EGSDKImpl.getInstance().getContext();
		if (context == null) {
			return;
		}
		JSONArray array = new JSONArray();
		try {
			for (Account acc : mAccounts) {
				JSONObject obj = new JSONObject();
				// null values are left out, and optString(key, null) gives null back
				obj.put("account", acc.account);
				obj.put("old_pwd", acc.old_pwd);
				obj.put("new_pwd", acc.new_pwd);
				obj.put("type", acc.type);
				array.put(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The array is written even after a JSON error, with the entries put so far. commit writes
		// synchronously on the calling thread.
		context.getSharedPreferences(EG_PREF_ACCOUNTS, Context.MODE_PRIVATE).edit()
				.putString(KEY_ACCOUNTS, array.toString()).commit();
	}
}
