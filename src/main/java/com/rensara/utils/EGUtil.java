/*
 * Static helpers used across the SDK: parsing ints, hashing strings to MD5 hex, reading device and
 * locale info, signing request parameters, validating login, registration and password form input,
 * and building URL and web-page parameter maps. The validators share one contract: each returns
 * null when the input passes, and otherwise the localized string for the first failed check,
 * looked up through RUtils. getWebUrl combines getDeviceAdid, getLocalInfo and getLanguage with
 * the logged-in user and SDK identifiers. The only shared state is the logging flag and tag.
 */
package com.rensara.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 提供通用的一些方法
 */
@SuppressLint("DefaultLocale")
public class EGUtil {
	private static String TAG = "EGUtil";
	/**
	 * When false, log() prints nothing. Printed messages carry the "EGSDK==>" prefix at info
	 * level.
	 */
	private static boolean islog = true; // 是否打印LOG
	
	/**
	 * 打印log
	 * @param tag
	 * @param msg
	 */
	public static void log(String tag, String msg) {
		if (islog) {
			Log.i(tag, "EGSDK==>" + msg);
		}
	}
	/**
	 * String to Int
	 * @param s
	 * @param def
	 * @return
	 */
	static int getIntFromString(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return def;
		}
	}
	
	/**
	 * Behaves like getIntFromString but is public: "42" gives 42, while "4.2" or null give def.
	 */
	public static int str2Int(String string, int def) {
		try {
			return Integer.parseInt(string);
		} catch (Exception e) {
			return def;
		}
	}
	
	/**
	 * MD5加密
	 * @param string
	 * @return
	 */
	public static String md5(String string) {
		// Digests the UTF-8 bytes and renders each byte as two lowercase hex digits, so the result
		// is always 32 characters.
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(
					string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are required on every Java platform, so these branches only wrap the
			// checked exceptions as unchecked ones.
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Masking turns the signed byte into the range 0..255, e.g. byte -1 becomes 255 and
			// prints as "ff" instead of a negative value.
			int in = b & 0x000000FF;
			// Bytes below 16 give a single digit from toHexString, so a leading zero keeps the
			// width at two: 0x0A becomes "0a".
			if (in < 16) {
				hex.append("0");
			}
			hex.append(Integer.toHexString(in));
		}
		return hex.toString();
	}
	
	/**
	 * 获取Google的设备标识
	 * @param context
	 * @return
	 */
	public static String getDeviceAdid(final Context context) {
		// A one-element array lets the anonymous Runnable write the result back; it stays null if
		// the lookup throws or returns no info.
		final String[] adids = { null };
		try {
			// 这里在本地开辟了一个工作线程来完成获取GoogleADID的操作，因为该代码不允许放入主线程里执行。
			// join waits for the worker, so its id is read here and not left to a race.
			Thread worker = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						AdvertisingIdClient.Info adInfo = AdvertisingIdClient
								.getAdvertisingIdInfo(context);
						if (adInfo != null) {
							adids[0] = adInfo.getId();
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (GooglePlayServicesNotAvailableException e) {
						e.printStackTrace();
					} catch (GooglePlayServicesRepairableException e) {
						e.printStackTrace();
					}
				}
			});
			worker.start();
			// The calling thread blocks here until the lookup ends; an interrupt while waiting is
			// caught below and leaves the id null.
			worker.join();

		} catch (Exception e2) {
			e2.printStackTrace();
		}

		// 防止adid为空
		if (adids[0] == null) {
			try {
				// The serial is used only when no advertising id was obtained.
				adids[0] = Build.SERIAL;
			} catch (Exception e) {
				adids[0] = null;
			}
		}
		
		// serial不可用时改用android_id
		if (adids[0] == null || "unknown".equals(adids[0])) {
			adids[0] = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		// The result may still be null if ANDROID_ID is unavailable.
		return adids[0];
	}
	
	/**
	 * Android获取本地的语言
	 * @param activity
	 * @return
	 */
	public static String getLanguage(Activity activity){
		// Builds a language-region tag from the configuration locale, e.g. zh_CN gives "zh-CN"; a
		// locale without a country yields a trailing dash such as "en-".
		Locale locale = activity.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		String country = locale.getCountry();
		return language.toLowerCase() + "-" + country.toUpperCase();
	}

	/** 将IP（int型）转为String型 */
	public static String intToIp(int ipInt) {

		StringBuilder sb = new StringBuilder();

		sb.append((ipInt >> 24) & 0xFF).append(".");

		sb.append((ipInt >> 16) & 0xFF).append(".");

		sb.append((ipInt >> 8) & 0xFF).append(".");

		sb.append(ipInt & 0xFF);

		return sb.toString();

	}
	
	
	/**
	 * 获取设备的手机型号，Android系统版本
	 * @return 设备信息
	 */
	public static String getLocalInfo(){
		// Joins model and OS release with a comma, e.g. model "X1" on release "9" gives "X1,9".
		String phone_model = Build.MODEL;
		String android_version = Build.VERSION.RELEASE;
		return phone_model+","+android_version;
	}
	/**
	 * 按key排序拼接非空参数后生成签名
	 * @param map
	 * @return
	 */
	public static String getRsaSign(Map<String, String> map) {
		// Keys are sorted in natural String order and entries with null or empty values are
		// skipped, so {b=2, a=1, c=""} becomes "a=1&b=2" before signing; the signature depends on
		// this exact string, so changing the order or the separators changes every signature.
		List<String> list = new ArrayList<String>(map.keySet());
		Collections.sort(list);
		String sing = "";
		for (String key : list) {
			if (TextUtils.isEmpty(map.get(key))){
				continue;
			}
			if (sing.length() > 0) {
				sing += "&";
			}
			sing += key + "=" + map.get(key);
		}
		// The joined string is signed with EGConfig.SIGN_APPKEY, and the method returns the
		// signature rather than the query string.
		sing = EGRSASignature.sign(sing, EGConfig.SIGN_APPKEY);
		return sing;

	}
	
	/**
	 * 检验判断登陆信息
	 * @param activity
	 * @param account
	 * @param pass
	 * @return
	 */
	public static String checkLoginNamePwd(Activity activity, String account, String pass){
		String message = null;
		// The account length must be 2..30 inclusive; the password is checked only after the
		// account passes, so the message names the first failure, or is null when all checks pass.
		if (TextUtils.isEmpty(account)) {
			message = RUtils.getString(activity, "eg_string_user_hint_name_empty");
		} else if (account.length() < 2) {
			message = RUtils.getString(activity, "eg_string_user_hint_name_short");
		} else if (account.length() > 30) {
			message = RUtils.getString(activity, "eg_string_user_hint_name_long");
		} else {
			message= checkPwd(activity, pass);
		}
		return message;
	}
	
	/**
	 * 检测密码合法性
	 * @param activity
	 * @param pass
	 * @return
	 */
	public static String checkPwd(Activity activity, String pass){
		String message = null;
		// Accepted password lengths are 3..18 inclusive; a null result means the password is
		// valid.
		if (TextUtils.isEmpty(pass)) {
			message = RUtils.getString(activity,"eg_string_user_hint_pwd_empty");
		} else if (pass.length() < 3 || pass.length() > 18) {
			message = RUtils.getString(activity,"eg_new_pay_input_pwd_check_tip");
		}
		return message;
	}
	
	/**
	 * 抽取新注册的时候判断账号和密码 是否合法的工具方法
	 * @param activity
	 * @param nameOrEmail
	 * @param pass
	 * @return
	 */
	public static String checkRegisterPwd(Activity activity, String nameOrEmail, String pass){
		String message = null;
		// 判断字符串中可以包含的符号（字母，数字，下划线）开头不能包含数字和下划线
		String regex = "^[a-zA-Z][a-zA-Z0-9_]*$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(nameOrEmail);
		
		// Checks run in this order: empty name, empty password, name length 6..18, password length
		// 6..18, then the pattern. For example, "1abcdef" with a valid password fails only at the
		// last step.
		if (TextUtils.isEmpty(nameOrEmail)) {
			message = RUtils.getString(activity, "eg_string_user_hint_name_empty");
		}  else if (TextUtils.isEmpty(pass)) {
			message = RUtils.getString(activity, "eg_string_user_hint_pwd_empty");
		} else if (nameOrEmail.length() < 6) {
			message = RUtils.getString(activity, "eg_string_user_hint_name_short");
		} else if (nameOrEmail.length() > 18) {
			message = RUtils.getString(activity, "eg_string_user_hint_name_long");
		} else if (pass.length() < 6) {
			message = RUtils.getString(activity, "eg_string_user_hint_pwd_short");
		} else if (pass.length() > 18) {
			message = RUtils.getString(activity, "eg_string_user_hint_pwd_long");
		} else if (!m.matches()) {
			message = RUtils.getString(activity, "eg_string_user_hint_name_confirm");
		}
		return message;
	}
	
	/**
	 * 检测修改密码的合法性
	 * @param activity
	 * @param pass
	 * @param newPass
	 * @return
	 */
	public static String checkChangePwd(Activity activity, String pass, String newPass){
		String message = null;
		// The first branch fires only when both fields are empty; after that the two entries must
		// be equal, and the shared value must be 6..18 characters long.
		if (TextUtils.isEmpty(pass) && TextUtils.isEmpty(newPass)) {
			message = RUtils.getString(activity, "eg_new_string_user_phone_tip1");
		} else if (!pass.equals(newPass)) {
			message = RUtils.getString(activity, "eg_new_string_user_phone_tip2");
		} else if (pass.length() < 6) {
			message = RUtils.getString(activity, "eg_string_user_hint_pwd_short");
		} else if (pass.length() > 18) {
			message = RUtils.getString(activity, "eg_string_user_hint_pwd_long");
		}
		return message;
	}
	
	/**
	 * 检测找回密码时账号和邮箱的合法性
	 * @param activity
	 * @param account
	 * @param email
	 * @return
	 */
	public static String checkFindPwdAccEmail(Activity activity, String account, String email){
		String message = null;
		// The account must be 6..18 characters; the email is validated only once the account
		// passes.
		if (TextUtils.isEmpty(account)) {
			message = RUtils.getString(activity, "eg_new_string_phone_chgpwd_account");
		} else if (account.length() < 6 || account.length() > 18) {
			message = RUtils.getString(activity, "eg_new_string_phone_chgpwd_account_tip");
		} else{
			message = checkEmail(activity, email);
		}
		return message;
	}
	
	/**
	 * Android端email合法性
	 * @param activity
	 * @param email
	 * @return
	 */
	public static String checkEmail(Activity activity ,String email){
		String regex="(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)"; 
		Pattern emailPattern = Pattern.compile(regex); 
		Matcher matcher = emailPattern.matcher(email); 
		String message = null;
		// Empty and malformed addresses get the same message; a matching address returns null.
		if(TextUtils.isEmpty(email))
		{
			message = RUtils.getString(activity, "eg_new_string_email_chgpwd_tip2");
		}else if(!TextUtils.isEmpty(email) && matcher.matches()){
			message = null;
		} else {
			message = RUtils.getString(activity, "eg_new_string_email_chgpwd_tip2");
		}
		return message;
	}
	
	/**
	 * 判断当前设备上是否安装了某个APP
	 * @param activity
	 * @param packageName
	 * @return
	 */
	private static boolean isAppExist(Activity activity, String packageName){
		// Scans the full installed-package list for an exact package-name match.
		PackageManager pm = activity.getPackageManager();
		boolean isExist = false;
		List<PackageInfo> pinfo = pm.getInstalledPackages(0);
		for (PackageInfo pi : pinfo) {
			if (packageName.equals(pi.packageName)) {
				isExist = true;
			}
		}
		return isExist;
	}
	
	/**
	 * 用于判断设备是否安装谷歌（抽取）
	 * @param activity
	 * @return
	 */
	public static boolean isGoogleExist(Activity activity){
		return isAppExist(activity, "com.android.vending");
	}
	
	/**
	 * 判断设备是否安装1store
	 * @param activity
	 * @return
	 */
	public static boolean is1storeExist(Activity activity){
		return isAppExist(activity, "com.skt.skaf.A000Z00040");
	}
	
	
	/**
	 * 截取一级域名
	 * @param url
	 * @return
	 */
	public static String getsubString(String url){
		log(TAG, url.substring(url.indexOf("//")));
		return url.substring(url.indexOf("//"));
	}
	
	/**
	 * 数组去重复
	 * @param list
	 * @return
	 */
	public static List removeDuplicate(List list) {
		// Keeps the first occurrence of each element in the original order, comparing with equals
		// through contains: [a, b, a, c] gives [a, b, c], and the input list is left unchanged.
		List listTemp = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			if (!listTemp.contains(list.get(i))) {
				listTemp.add(list.get(i));
			}
		}
		return listTemp;
	}

	/**
	 * 解析URL
	 * @param url
	 * @return
	 */
	public static Map<String, String> getKeyByUrl(String url) {
		Map<String, String> map = new HashMap<String, String>();
		// Only a URL with exactly one "?" produces entries; a URL with no "?" or with several
		// yields an empty map.
		String[] baseAndArgs = url.split("[?]");

		if (baseAndArgs.length == 2) {
			String argStr = baseAndArgs[1];
			if(!"".equals(argStr.trim())){
				String[] args = argStr.split("&");
				int len = args.length;
				if (args != null && len != 0) {
					for (int i = 0; i < len; i++) {
						// Each pair splits on "=": "a=1&b=&c" gives a=1, b="" and c="". For
						// "t=x=y" only "x" is kept, a repeated key keeps its last value, and
						// values are not URL-decoded.
						String[] keyValue = args[i].split("=");
						map.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
					}
				}
			}
		}
		return map;
	}
	
	/*
	 * 获取web地址的中心个人中心参数
	 */
	public static HashMap<String, String> getWebUrl(String isCenter, Activity activity){
		// 获取本地用户信息
		EGUserInfo userinfo = EGLoginMgr.getInstance().getUserInfo();
		// 组装参数
		HashMap<String, String> map = new HashMap<String, String>();
		EGSDKImpl egsdkImpl = EGSDKImpl.getInstance();
		// Without a logged-in user the three user fields are still present but mapped to null,
		// which HashMap permits. With a user, the token is URL-encoded and device_id comes from
		// getDeviceAdid, which blocks until the advertising-id lookup ends.
		if (userinfo != null) {
			String token = EGHttpUtil.URLEncode(userinfo.token);
			// 用户信息
			map.put("uid", userinfo.longUid);
			map.put("token", token);
			// 当前广告的设备adid
			map.put("device_id", EGUtil.getDeviceAdid(activity));
		} else {
			map.put("uid", null);
			map.put("token", null);
			map.put("device_id", null);
		}
		// 拼接app_id
		map.put("app_id", egsdkImpl.getAppId());
		// 手机的型号
		map.put("phone_pattern", EGUtil.getLocalInfo());
		// 拼接平台号
		map.put("app_platform_id", egsdkImpl.CHANNEL_ID);
		// 手机系统
		map.put("os", "android");
		// 当前手机系统语言
		map.put("lang",getLanguage(activity));
		// 是否是中心或个人中心
		map.put("isCenter",isCenter);
		// 是否显示标题栏(0:不显示,1:显示)
		map.put("show_header","1");
		return map;
	}
	
	// 获取版本号
	public static String getVersionCode() {
		// Returns a fixed literal rather than reading the installed package's version.
		return "V 1.0.6";
	}
	
}
