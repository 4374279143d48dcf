/*
 * Keeps SDK state as strings in named SharedPreferences files, one file per concern: server
 * config, ad close times, counters, order ids, OneStore order ids, a first-open flag and bind
 * times. Integers and timestamps are written as decimal text and parsed back on read, using the
 * caller's default when the key is absent. The config file is filled by saveCfg, which
 * EGParserJson calls for the Google key and for synced server pairs.
 */
package com.rensara.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class EGPreference {

	/**
	 * Name of the config file: saveCfg writes here, and getCfgParams and each helper built on it
	 * read from here.
	 */
	public static String EG_PREF_CFG = "eg_ol_cfg";
	private static String EG_PREF_ADV_ID = "eg_adv_id";
	private static String EG_PREF_SDK_COUNT = "eg_sdk_count";
	private static String EG_PREF_ORDER_ID = "eg_order_id";
	private static String EG_PREF_OS_ORDERID = "eg_ones_oderid";
	private static String EG_PREF_ISFIRST = "eg_isfirst";

	private static String EG_PREF_BIND_TIME = "eg_bind_time";

	private static final String TAG = "EGSDK.Save";
	
	static void logDbg(String message) {
		EGUtil.log(TAG, message);
	}
	
	/**
	 * commit() writes synchronously, so the value is on disk before this returns.
	 */
	public static void saveByPref(Context context, String key, String value,
			String preName) {
		SharedPreferences sp = context.getSharedPreferences(preName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = sp.edit();
		edt.putString(key, value);
		edt.commit();
		logDbg("savePref: " + key + ":" + value);
	}
	
	public static String getStrByPref(Context context, String key,
			String def, String preName) {
		SharedPreferences sp = context.getSharedPreferences(preName, Context.MODE_PRIVATE);
		logDbg("getPref: " + key + ":" + sp.getString(key, def));
		// def is returned only when the key is absent, not when it holds an empty string.
		return sp.getString(key, def);
	}
	
	public static int getIntByPref(Activity act, String key, int defValue, String preName) {
		int ret = defValue;
		// The default travels through as text, so a default of 0 becomes "0" and a missing key
		// yields 0; a stored non-number is handed to EGUtil.getIntFromString with the same
		// default.
		String vStr = getStrByPref(act, key, defValue + "", preName);
		if(vStr != null && vStr.length() > 0) {
			ret = EGUtil.getIntFromString(vStr, defValue);
		}
		
		return ret;
	}
	
	public static Map<String, ?> getMapByPref(Context context, String preName) {
		 SharedPreferences sp = context.getSharedPreferences(preName, Context.MODE_PRIVATE);
		 // Returns every key/value pair in the named file.
		 return sp.getAll();
	}
	
	public static void clearFileByPref(Context context, String preName) {
		SharedPreferences sp = context.getSharedPreferences(preName, Context.MODE_PRIVATE);
		logDbg("clearPrefs sharedpref");
		SharedPreferences.Editor edt = sp.edit();
		// commit() is synchronous, as in saveByPref, so the file is empty when this returns.
		edt.clear().commit();
	}
	
	
	private static void removeKeyByPref(Context context, String preName, String key) {
		SharedPreferences sp = context.getSharedPreferences(preName, Context.MODE_PRIVATE);
		logDbg("removePrefs sharedpref");
		SharedPreferences.Editor edt = sp.edit();
		// apply() writes in the background, unlike the commit() used for saves and clears.
		edt.remove(key).apply();
	}

	// config related
	
	public static void saveCfg(Activity act, String key, String value) {
		saveByPref(act, key, value, EG_PREF_CFG);
	}
	
	public static String getCfgParams(Activity act, String configName, String def) {
		return getStrByPref(act, configName, def, EG_PREF_CFG);
	}

	public static String getCfgGoogleKey(Activity act) {
		return getCfgParams(act, "googleKey", null);
	}

	public static String getCfgThirdPay(Activity act) {
		// Defaults to "no" until a config pair named thirdpay has been saved; ad_times ("1"),
		// in_review ("no") and bind_times ("3") below work the same way.
		return getCfgParams(act, "thirdpay", "no");
	}
	
	public static void saveOrderId(Activity act, String orderId) {
		// Only one order id is kept: each save overwrites "order_id", and getOrderid returns ""
		// when none has been saved.
		saveByPref(act, "order_id", orderId, EG_PREF_ORDER_ID);
	}
	
	public static String getOrderid(Activity act) {
		return getStrByPref(act, "order_id", "", EG_PREF_ORDER_ID);
	}

	/**
	 * The ad file holds ad id -> close time (Unix seconds as text) pairs. Only strings may be
	 * written to it, because getAdvAllKey casts every value to String.
	 */
	public static void setAdvId(Activity act, String advId, String closeTime) {
		saveByPref(act, advId, closeTime, EG_PREF_ADV_ID);
	}
	
	
	public static void removeAdvKey(Context context, String advId) {
		removeKeyByPref(context, EG_PREF_ADV_ID, advId);
	}

	public static Map<String, String> getAdvAllKey(Activity act) {
		return (Map<String, String>) getMapByPref(act, EG_PREF_ADV_ID);
	}

	public static void setAdCount(Activity act, int adCount) {
		// Stored as text, e.g. 5 becomes "5", and read back by getAdCount with default 0.
		saveByPref(act, "sdk_ad_count", adCount + "", EG_PREF_SDK_COUNT);
	}

	public static int getAdCount(Activity act) {
		return getIntByPref(act, "sdk_ad_count", 0, EG_PREF_SDK_COUNT);
	}

	public static String getAdServerTimes(Activity act) {
		return getCfgParams(act, "ad_times", "1");
	}

	// 查看广告传递的渠道是否在审核中
	public static String getAdisInReview(Activity act) {
		return getCfgParams(act, "in_review", "no");
	}
	
	public static void saveStrFirst(Context context, String trueStr) {
		saveByPref(context, "no_first_opend", trueStr, EG_PREF_ISFIRST);
	}
	
	public static String readStrFirst(Context context) {
		// Returns "nofirst" until saveStrFirst has stored a value.
		return getStrByPref(context, "no_first_opend", "nofirst", EG_PREF_ISFIRST);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// bind guest times
	public static void setGuestLoginCount(Activity act, int loginCount) {
		saveByPref(act, "sdk_guest_login_count", loginCount + "", EG_PREF_SDK_COUNT);
	}

	public static int getGuestLoginCount(Activity act) {
		return getIntByPref(act, "sdk_guest_login_count", 0, EG_PREF_SDK_COUNT);
	}

	public static String getGuestServerTimes(Activity act) {
		return getCfgParams(act, "bind_times", "3");
	}
	/////////////////////////////////////////////////////////////////////////////////////////////
	
	// onestores
	public static void SaveOsOderId(Activity act, String OrderiidKey, String OrderiidValue){
		// Each OneStore order id is its own key in a separate file, so getOsOrderidAllKey lists
		// them all and removeOsOrderidKey drops one at a time.
		saveByPref(act, OrderiidKey, OrderiidValue, EG_PREF_OS_ORDERID);
	}
	
	public static void removeOsOrderidKey(Context context, String Orderiid) {
		removeKeyByPref(context, EG_PREF_OS_ORDERID, Orderiid);
	}

	public static Map<String, String> getOsOrderidAllKey(Activity act){
		return (Map<String, String>) getMapByPref(act, EG_PREF_OS_ORDERID);
	}

	public static void saveBindTimes(Activity act, int BindId) {
		long bind_time = DateTimeUtils.getCurrentUnixTimestamp();
		// The key is the id followed by "bind_time", e.g. id 7 gives "7bind_time", and its value
		// is the current timestamp from DateTimeUtils as text.
		saveByPref(act, BindId + "bind_time", String.valueOf(bind_time), EG_PREF_BIND_TIME);
	}

	public static long getBindTime(Activity act, int BindId) {
		// Returns 0 when no bind time was saved for this id; otherwise Long.valueOf parses the
		// stored text.
		return Long.valueOf(getStrByPref(act, BindId + "bind_time", "0", EG_PREF_BIND_TIME));
	}
}
