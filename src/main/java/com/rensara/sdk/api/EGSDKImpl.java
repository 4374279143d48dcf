/*
 * A singleton behind the public EGSDK facade. It stores the app credentials and the current
 * activity, starts the network and third-party helpers, and routes login, logout, binding and
 * payment to the manager singletons. init must run before login, because init builds the hook that
 * every login result passes through before it reaches the game's callback set by setLoginCallback.
 * initWithRequestPermission stores the same values but waits to call init until the permissions
 * are held, and onPermissionResume later runs init from the stored values. Lifecycle calls and
 * activity results are forwarded to the Facebook and Google helpers.
 */
package com.rensara.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.rensara.event.EGEvent;
import com.rensara.sdk.bean.BindInfo;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.mgr.EGCallback;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.LoginMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.pay.os.OnestorePay;
import com.rensara.sdk.third.facebook.Fb;
import com.rensara.sdk.third.facebook.FbAppEvent;
import com.rensara.sdk.third.firebase.Firebase;
import com.rensara.sdk.third.google.Gp;
import com.rensara.sdk.third.google.basegameutils.GgAchievements;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PermissionUtils;
import com.rensara.utils.RUtils;
import com.rensara.utils.UiUtil;

import java.util.Map;

public class EGSDKImpl {
	private Activity mActivity;
	private static EGSDKImpl mInstance;
	/**
	 * The game's callback. While it is null, login results are dropped, including the welcome
	 * display.
	 */
	private EGSDK.LoginCallback mCPLoginCallback;
	/**
	 * This field is static, so it keeps its value after destroy clears mInstance.
	 */
	private static String APPID;
	public String OS_APPID = null;
	public String APPKEY;
	public String CHANNEL_ID;
	private static final String TAG = "EGSDKImpl";
	private EGCallback.LoginCallback mLoginCallbackHook;
	
	public static EGSDKImpl getInstance() {
		if (mInstance == null) {
			mInstance = new EGSDKImpl();
		}
		return mInstance;
	}
	
	public EGUserInfo getUserInfo(){
		return EGLoginMgr.getInstance().getUserInfo();
	}
	
	public void init(Activity context,String egappid ,String egChannelId,String egAppKey,String osAppId){
		EGUtil.log(TAG, "init  sdk channelId = " + egChannelId);

		// The stored counter rises by one on every init, including the reruns started from
		// onPermissionResume.
		EGPreference.setAdCount(context, EGPreference.getAdCount(context) + 1);
		APPID = egappid;
		OS_APPID = osAppId;
		APPKEY = egAppKey;
		mActivity = context;
		CHANNEL_ID = egChannelId;

		Fb.getInstance().init(mActivity);
        EGEvent.getInstance().initEgEvent(mActivity);
        EGEvent.getInstance().logEvent(mActivity,37);
        // Every login result passes through this hook first. Success enables auto login. Code 3
        // marks the user as logged out. Any other code, cancel or fail, disables auto login;
        // notifyLoginDone has already started login again. The game is notified in every case.
        // The hook exists only after init, so login before init passes null.
        mLoginCallbackHook = new EGCallback.LoginCallback() {
			
			@Override
			public void  onLoginResult(int responseCode,EGUserInfo info) {
				// The loading indicator is dismissed whatever the result code is.
				UiUtil.dissmissLoading(mActivity);
				if(responseCode == EGSDK.EG_CODE_SUCCESS){
					EGEvent.getInstance().logEvent(mActivity,147);
					EGLoginMgr.getInstance().setAutoLogin(true);
					if(null != info)
					FbAppEvent.logRegEventByType(info);
				} else if (responseCode == EGSDK.EG_CODE_USER_LOGOUT) {
					EGLoginMgr.getInstance().setAutoLogin(false);
					EGLoginMgr.getInstance().setLoginOut(true);
				}else{
					EGLoginMgr.getInstance().setAutoLogin(false);
				}
				notifyCpLoginCallback(responseCode,info);
			}
		};
		
		NetWorkMgr.getInstance().doGetGoogleKey(egChannelId, "", egappid, context);
		NetWorkMgr.getInstance().doGetSyncCfg(egChannelId, "", egappid, context);
		
		// The order check runs only when an os app id is present and the channel id is "136".
		if(!TextUtils.isEmpty(osAppId) && "136".equals(egChannelId)){
			OnestorePay.getInstance().checkOneOderId(context);
		}

		Gp.getInstance().init(mActivity);
		Firebase.getInstance().initFirebase(mActivity);

		GgAchievements.getInstance().initAchieve(mActivity);
		
		
	}

	/**
	 * When the game has set a callback, this fills thirdNickName from the last Facebook user for
	 * account type "3" and from the last Google user for type "4" (null if there is no last user).
	 * It then shows the welcome, converts the user info and notifies the game.
	 */
	private void notifyCpLoginCallback(int responseCode,EGUserInfo info){
		if(null != mCPLoginCallback){
			if(info != null && null != info.thirdAccountType){
				if(info.thirdAccountType.contentEquals("3")){
					info.thirdNickName = Fb.getInstance().mLastUser == null ? null : Fb.getInstance().mLastUser.Name;
				}else if(info.thirdAccountType.contentEquals("4")){
					info.thirdNickName = Gp.getInstance().mLastUser == null ? null : Gp.getInstance().mLastUser.Name;
				}
			}
			
			EGSDKMgr.getInstance().showWelcome(responseCode,info);

			// Passing null for bindInfo leaves bound_type_list empty.
			EGSDK.UserInfo cpUserInfo = getCPUserInfo(info, null);
			mCPLoginCallback.onLoginResult(responseCode,cpUserInfo);
		}
	}
	
	
	/**
	 * The argument order is appId, appKey, channelId, which differs from init's appId, channelId,
	 * appKey, so the call below swaps them back. The values are stored even when the permissions
	 * are missing, so onPermissionResume can run init later.
	 */
	void initWithRequestPermission(Activity context, String egappid ,String egAppKey,String egChannelId,String osAppId, String[] Permissions){
		APPID = egappid;
		OS_APPID = osAppId;
		APPKEY = egAppKey;
		mActivity = context;
		CHANNEL_ID = egChannelId;
		if (!PermissionUtils.hasSelfPermissions(mActivity, Permissions)) {
			egRequestPermission(mActivity,Permissions);
		}else{
			init(context, egappid, egChannelId, egAppKey, osAppId);
		}
	}

	/*
    Android 6.0权限处理方法，用户手动处理
    */
	private void egRequestPermission(Activity context ,String[] Permissions){
		EGSDKMgr.getInstance().requestPermission(context,Permissions );
	}

	/*
    Android 6.0权限处理方法，直接在Activity中的onRequestPermissionsResult方法调用
    */
	void onRequestPermissionsResult(Activity context, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, EGSDK.PermissionResultCallback permissionResultCallback){
		EGSDKMgr.getInstance().onRequestPermissionsResult(context, requestCode, permissions, grantResults, permissionResultCallback);
	}


	/*
    resumePermission恢复回调，cp直接在Activity中onResume方法调用
    */
	void onPermissionResume(String[] Permissions){
		boolean hasPermission = PermissionUtils.hasSelfPermissions(mActivity, Permissions);
		// showPerDialog equal to 1 gates both branches. Setting it to -1 after success stops a
		// later resume from starting init again.
		if (hasPermission && EGSDKMgr.showPerDialog == 1) {
			if (EGSDKMgr.cpResumeDialog != null) {
				EGSDKMgr.cpResumeDialog.dismiss();
			}
			EGSDKMgr.showPerDialog = -1;
			//通知SDK重新初始化
			init(mActivity, APPID, CHANNEL_ID, APPKEY, OS_APPID);
			if (EGSDKMgr.getInstance().permissionResultCallback != null) {
				EGSDKMgr.getInstance().permissionResultCallback.onPermissionResult(0);
			}
		}else if(!hasPermission && EGSDKMgr.showPerDialog == 1){
			if (EGSDKMgr.cpResumeDialog != null) {
				EGSDKMgr.cpResumeDialog.dismiss();
			}
			// With permissions still missing, any dialog already shown is dismissed and replaced
			// by a new one.
			EGSDKMgr.cpResumeDialog = PermissionUtils.showResumeDialog(mActivity);
			EGSDKMgr.cpResumeDialog.show();	
		}
	}

	void setLoginCallback(EGSDK.LoginCallback loginCallback){
		mCPLoginCallback = loginCallback;
	}
	
	/**
	 * This goes straight to the game's callback, skipping the hook, so auto-login and the loading
	 * indicator stay as they are.
	 */
	public void setUserCancelCallback(){
		if(null != mCPLoginCallback ){
			mCPLoginCallback.onLoginResult(EGSDK.EG_CODE_CANCEL,null );
		}
	}
	
	/**
	 * 
	 * 登录
	 */
	public void login(){
		// Before init the hook is null, so the login manager receives null.
		EGLoginMgr.getInstance().login(mLoginCallbackHook);
	}
	
	/**
	 * 
	 * 关联账号
	 */
	void AssociaAccount(){
		EGLoginMgr.getInstance().AssociaAccount(mLoginCallbackHook);
	}
	
	/**
	 * 
	 * 切换账号
	 */
	void switchAccount(){
		EGEvent.getInstance().logEvent(mActivity,82);
		// The login after logOut uses the same hook as login().
		EGLoginMgr.getInstance().logOut();
		login();
	}
	/**
	 * 
	 * 注销账号
	 */
	void logOut(){
		if (!EGLoginMgr.getInstance().isLogined()) {
			// If no user is logged in, logging out shows the login entry screen instead.
			EGSDKMgr.getInstance().showLoginEntryView(); 
		} else {
			EGLoginMgr.getInstance().doLogout();
			EGLoginMgr.getInstance().setAutoLogin(false);
		}
	}
	
	void bindingUser(EGSDK.BindindCallback bindindCallback){
		if (!EGLoginMgr.getInstance().isLogined()) {
			UiUtil.showToast(mActivity, RUtils.getString(mActivity, "eg_string_check_no_login")); 
		} else {
			EGSDKMgr.getInstance().checkIsBind(bindindCallback);
		}
	}
	
	public void pay(Map<String, String> payInfo,EGSDK.PayCallback payCallback){
		EGEvent.getInstance().logEvent(mActivity,83);
		int result = EGPayMgr.getInstance().preparePay(payInfo, payCallback);
		// Any nonzero result from preparePay ends the payment here, before checkWhitchPay.
		if(result != 0){
			return ;
		}
		EGPayMgr.getInstance().checkWhitchPay(payInfo, payCallback);
	}
	
	/**
	 * 设置当前Activity
	 * @param mContext
	 */
	public void setActivity(Activity mContext){
		Fb.getInstance().setActivity(mContext);
        Gp.getInstance().setActivity(mContext);
	}
	
	public void onCreate(Bundle savedInstanceState){
		Fb.getInstance().onCreate(savedInstanceState);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Fb.getInstance().onActivityResult(requestCode, resultCode, data);
		Gp.getInstance().onActivityResult(requestCode,resultCode,data);
	}
	
	void onSaveInstanceState(Bundle outState) {
		Fb.getInstance().onSaveInstanceState(outState);
	}
	
	public Activity getContext(){
		return mActivity;
	}
	
	public String getAppId(){
		return APPID;
	}
	
	/**
	 * 销毁sdk
	 */
	void destroy(){
		EGSDKMgr.getInstance().destroy();
        // The next getInstance builds a new object with no activity, key, channel or callbacks,
        // while the static APPID is kept.
        mInstance = null;
        Fb.getInstance().onDestroy();
	}
	
	/*Google 解锁成就*/
	/**
	 * 
	 * @param achievementId Google后台配置的成就ID
	 */
	void achievementUnlock(String achievementId){
		GgAchievements.getInstance().achievementUnlock(achievementId);
	}
	
	/*Google 打开成就界面*/
	void doShowAchievements(){
		GgAchievements.getInstance().doShowAchievements();
	}
	
	public void onStop() {
        Gp.getInstance().onStop();
        GgAchievements.getInstance().onStop();
    }
	
	public void  onStart(){
		Gp.getInstance().onStart();
	}
	
	/**
	 * A null userInfo gives a UserInfo with null uid and token and all flags false. bindInfo is
	 * not read.
	 */
	public EGSDK.UserInfo getCPUserInfo(EGUserInfo userInfo,BindInfo bindInfo){
		
		EGSDK.UserInfo cpUserInfo = new EGSDK.UserInfo();
		
		if (userInfo != null) {
			cpUserInfo.cp_uid = userInfo.uid;
			cpUserInfo.cp_token = userInfo.token;
			
			cpUserInfo.is_email_bound = userInfo.emailBound;
			cpUserInfo.is_account_bound = userInfo.accountBound;
			cpUserInfo.is_visitor = userInfo.isVisitor;
		}
		 
		return cpUserInfo;
		
	}

	/*更新Log*/
	void updateLog(String data){
		NetWorkMgr.getInstance().doUpdateLog(data);
	}

	/*重置设备*/
	void resetDevice(){
		LoginMgr.getInstance().resetDevice();
	}
}
