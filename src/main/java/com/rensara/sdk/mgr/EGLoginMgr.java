/*
 * Holds the logged-in user and the login callback, and drives startup login from values saved
 * through EGFileUtils. These are the token id, its expiry, the uid, the last login type and the
 * logout and auto-login flags. login loads the stored token into LoginMgr. It then shows the login
 * entry view, refreshes an expired token by last login type, fetches user info for a valid token,
 * or requests a guest token. Outcomes reach the callback last set by login or AssociaAccount
 * through notifyLoginDone. logOut saves the flags, calls NetWorkMgr.loginout, clears the user and
 * reports EG_CODE_USER_LOGOUT.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.rensara.event.EGEvent;
import com.rensara.sdk.activity.Center;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.bean.TokenInfo;
import com.rensara.utils.EGFileUtils;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.UiUtil;

public class EGLoginMgr {
	private static final String TAG = "EGLoginMgr";
	private EGCallback.LoginCallback mLoginCallback;
	public static  final String EG_ITEM_TYPE_ACC= "0";
	public boolean isGameBind = false, isGameBindEG = false;
	public boolean isBackLoginHad = false;
	public static final int FB_LOGIN_TYPE = 3;

	private static EGLoginMgr mInstance;

	public static EGLoginMgr getInstance() {
		if (mInstance == null)
			mInstance = new EGLoginMgr();
		return mInstance;
	}

	/**
	 * isLogined requires this and its longUid and uid to be non-null; doLogout sets it back to
	 * null.
	 */
	public EGUserInfo mUserInfo;

	public EGUserInfo getUserInfo() {
		return mUserInfo;
	}

	/**
	 * 游戏内设置关联账号
	 */
	public void AssociaAccount(EGCallback.LoginCallback mLoginCallback) {
		this.mLoginCallback = mLoginCallback;
		EGSDKMgr.getInstance().showLoginRelatedView();
	}

	public void login(EGCallback.LoginCallback mLoginCallback) {
		EGUtil.log(TAG, "login");
		this.mLoginCallback = mLoginCallback;
		Activity activity = EGSDKImpl.getInstance().getContext();
		String tokenId = EGFileUtils.readString(activity, EGFileUtils.EG_SDK_TOKENID);
		String exTime = EGFileUtils.readString(activity, EGFileUtils.EG_SDK_TOKENID_EXTIME);
		String uid = EGFileUtils.readString(activity, EGFileUtils.EG_SDK_UID);
		TokenInfo tokenInfo = new TokenInfo();
		tokenInfo.setId(tokenId);
		tokenInfo.setUid(uid);
		// Set even when the stored values are null, so LoginMgr always sees what was read from
		// storage.
		LoginMgr.getInstance().mTokenInfo = tokenInfo;

		// Both flags default to 0, so on a fresh install isLoginOut is false and the direct path
		// runs; only a saved logout without auto-login shows the entry view.
		if (isAutoLogin() || !isLoginOut()) {// 直接登录
			Log.i(TAG, "get the save token..");

			// A null or empty token requests a guest token through getAndroidId instead.
			if (tokenId != null && !"".equals(tokenId) && !TextUtils.isEmpty(tokenId)) {
				boolean isExpired = LoginMgr.getInstance().isExpireToken(exTime);
				if (isExpired) {  //过期了重新获取token
					reaptGetTokenWitch2Show();
				} else {
					EGUtil.log(TAG, "uid.." + uid);
					// A valid token without a stored uid shows the entry view; the callback is not
					// called here.
					if (uid == null) {
						EGSDKMgr.getInstance().showLoginEntryView();
						return;
					}
					getLastLoginType();
					LoginMgr.getInstance().getUserInfo(uid, tokenId);
				}
			} else {
				//重新获取游客token
				LoginMgr.getInstance().getAndroidId();

			}
		} else {  //显示登陆界面
			EGSDKMgr.getInstance().showLoginEntryView();
		}
	}

	/**
	 * Refreshes by the saved type: guest checks the bind type, SG, FB and GP refresh by type, and
	 * any other saved type shows the entry view.
	 */
	public void reaptGetTokenWitch2Show() {
		int type = getLastLoginType();
		Log.i(TAG, "type.." + type);
		if (type == LoginMgr.LOGIN_TYPE_GUEST) {
			LoginMgr.getInstance().checkBindType();
		} else if (type == LoginMgr.LOGIN_TYPE_SG
				|| type == LoginMgr.LOGIN_TYPE_FB
				|| type == LoginMgr.LOGIN_TYPE_GP) {
			LoginMgr.getInstance().showGetTokenByType(type);
		} else {
			EGSDKMgr.getInstance().showLoginEntryView();
		}
	}


	public void notifyLoginDone(int ret, EGUserInfo userinfo) {
		EGUtil.log(TAG, "notifyLoginDone code = " + ret);
		// On failure EGSDKImpl.login() is called again before the callback receives the failing
		// code.
		if (ret != 0)
			EGSDKImpl.getInstance().login();
		if (mLoginCallback != null)
			mLoginCallback.onLoginResult(ret, userinfo);
	}

	public boolean isLogined() {
		if (mUserInfo != null && mUserInfo.longUid != null && mUserInfo.uid != null)
			return true;
		else
			return false;
	}

	public void logOut() {
		// Both flags are saved before the server call and the local clear, so the next login shows
		// the entry view.
		setLoginOut(true);
		setAutoLogin(false);
		NetWorkMgr.getInstance().loginout();
		doLogout();
	}

	public void doLogout() {
		mUserInfo = null;
		if (mLoginCallback != null)
			mLoginCallback.onLoginResult(EGSDK.EG_CODE_USER_LOGOUT, null);
	}

	private boolean isLoginOut() {
		Activity activity = EGSDKImpl.getInstance().getContext();
		int loginOut = EGFileUtils.readInt(activity, EGFileUtils.EG_LOGIN_OUT, 0);
		// Only a stored 1 counts as logged out; a missing value reads as 0.
		return loginOut == 1;
	}

	public void setLoginOut(boolean loginOut) {
		EGUtil.log(TAG, "setLoginOut " + loginOut);
		Activity activity = EGSDKImpl.getInstance().getContext();
		EGFileUtils.saveInt(activity, EGFileUtils.EG_LOGIN_OUT, loginOut ? 1 : 0);
	}

	public boolean isAutoLogin() {
		Activity activity = EGSDKImpl.getInstance().getContext();
		int autoLogin = EGFileUtils.readInt(activity, EGFileUtils.EG_LOGIN_DIRECTLY, 0);
		return autoLogin == 1;
	}

	public void setAutoLogin(boolean isDirectly) {
		EGUtil.log(TAG, "setAutoLogin " + isDirectly);
		Activity activity = EGSDKImpl.getInstance().getContext();
		EGFileUtils.saveInt(activity, EGFileUtils.EG_LOGIN_DIRECTLY, isDirectly ? 1 : 0);
	}

	public int getLastLoginType() {
		Activity activity = EGSDKImpl.getInstance().getContext();
		return EGFileUtils.readInt(activity, EGFileUtils.EG_SDK_LOGIN_TYPE, 0);
	}

	public void setLastLoginType(int loginType) {
		// Only types from -1 to 4 are saved; others are ignored. Example: 3 is stored, 5 leaves
		// the old value.
		if (loginType < -1) {
			return;
		} else if (loginType > 4) {
			return;
		}
		Activity activity = EGSDKImpl.getInstance().getContext();
		EGFileUtils.saveInt(activity, EGFileUtils.EG_SDK_LOGIN_TYPE, loginType);
	}


	public void floatOpenItemUCenter() {
		Activity activity = EGSDKImpl.getInstance().getContext();
		// Event 148 is logged before the login check, so it is recorded even when the center does
		// not open.
		EGEvent.getInstance().logEvent(activity, 148);
		if (!isLogined()) {
			UiUtil.showToast(activity, RUtils.getString(activity, "eg_string_check_no_login"));
		} else {
			activity.startActivity(new Intent(activity, Center.class));
		}
	}

}
