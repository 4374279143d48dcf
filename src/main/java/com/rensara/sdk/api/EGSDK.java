package com.rensara.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.rensara.sdk.mgr.AdvMgr;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.EGSDKLifeCycle;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.third.google.basegameutils.GgAchievements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Public entry point for the game. Every call delegates to EGSDKImpl or a manager, and the
 * instance is created lazily without locking.
 */
public class EGSDK implements EGSDKLifeCycle{

	private static EGSDK mEGSDK;
	public static final int EG_CODE_SUCCESS = 0;
	public static final int EG_CODE_CANCEL = 1;
	public static final int EG_CODE_FAIL = 2;
	/**
	 * EG_CODE_HREF_CANCLE and EG_CODE_USER_LOGOUT share the value 3. Only the callback that
	 * delivers a code tells them apart.
	 */
	public static final int EG_CODE_HREF_CANCLE = 3;
	public static final int EG_BIND_EMAIL_SUCESS = 4;
	public static final int EG_CODE_USER_LOGOUT = 3;
	
	public static EGSDK getInstance(){
		if (mEGSDK == null) {
			mEGSDK = new EGSDK();
		}
		return mEGSDK;
	}
	
	/*
	 * SDK初始化
	 * @param appId AppId
	 * @param appKey AppKey
	 * @param channelId 渠道包ID
	 * @param osAppId OS AppId
	 * @param savedInstanceState 
	 * @return void
	 */
	public void init(Activity activity,String appId, String appKey, String channelId, String osAppId, Bundle savedInstanceState) {

		// The argument order changes here: EGSDKImpl.init takes appId, channelId, appKey, osAppId.
		// Keep this mapping if either signature changes.
		EGSDKImpl.getInstance().init(activity,appId, channelId, appKey, osAppId);
		// Runs after init, so Facebook receives the saved state only once it has been initialised.
		EGSDK.getInstance().onCreate(savedInstanceState);
	}
	
	/*
	 * SDK初始化
	 * @param appId AppId
	 * @param appKey AppKey
	 * @param channelId 渠道包ID
	 * @param osAppId OS AppId
	 * @param savedInstanceState 
	 * @param Permissions Android 6.0 以后权限（例 new String[]{ Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE}）
	 * @return void
	 */
	public void initWithRequestPermission(Activity activity, String appId, String appKey, String channelId, String osAppId, Bundle savedInstanceState, String[] Permissions){
		// Unlike init, this impl method takes appKey before channelId, matching the public order.
		EGSDKImpl.getInstance().initWithRequestPermission(activity, appId, appKey, channelId, osAppId, Permissions);
		EGSDK.getInstance().onCreate(savedInstanceState);
	}
	
	/*
	 * 权限回调 cp不能更改
	 * 在Activity的 onRequestPermissionsResult()方法中调用
	 * @param activity
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 * @return void
	 */
	public void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults, PermissionResultCallback callback){
		EGSDKImpl.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults, callback);
	}
	
	/*
	 * 处理回调为-1  cp手动调用再次申请权限方法
	 * 在Activity的 onResume()方法中调用
	 * @param Permissions
	 * @return void
	 */
	public void onPermissionResume(String[] Permissions){
		EGSDKImpl.getInstance().onPermissionResume(Permissions);
	}
	
	/**
	 * 
	 *  登录
	 * @return void
	 */
	public void login(){
		EGSDKImpl.getInstance().login();
	}
	
	/**
	 * 
	 *  关联账号
	 * @return void
	 */
	public void  AssociaAccount(){
		EGSDKImpl.getInstance().AssociaAccount();
	}
	
	/**
	 * 设置登录回调
	 * @param loginCallback 登录回调
	 */
	public void setLoginCallback(LoginCallback loginCallback){
		EGSDKImpl.getInstance().setLoginCallback(loginCallback);
	}
	
	/**
	 * 
	 * 切换账号
	 * @return void
	 */
	public void switchAccount(){
		EGSDKImpl.getInstance().switchAccount();
	}
	
	/**
	 *
	 * 注销
	 * @return void
	 */
	public void logout(){
		// logout and egLogout behave identically; both call EGSDKImpl.logOut.
		EGSDKImpl.getInstance().logOut();
	}
	
	/**
	 *
	 * SDK注销
	 * @return void
	 */
	public void egLogout(){
		EGSDKImpl.getInstance().logOut();
	}
	
	/**
	 * 
	 * 绑定邮箱
	 * @param bindindCallback
	 * @return void
	 */
	public void bindingEmail(BindindCallback bindindCallback){
		EGSDKImpl.getInstance().bindingUser(bindindCallback);
	}
	
	/**
	 * 
	 * 打开用户中心
	 * @return void
	 */
	public void openUCenter(){
		// Goes straight to EGLoginMgr, not through EGSDKImpl.
		EGLoginMgr.getInstance().floatOpenItemUCenter();	
	}
	
	/**
	 *
	 * 支付
	 * @param payInfo 支付信息
	 * @param payCallback 支付回调
	 * @return void
	 */
	public void pay(Map<String, String> payInfo, PayCallback payCallback){
		EGSDKImpl.getInstance().pay(payInfo, payCallback);
	}
	
	/**
	 * 设置当前Activity
	 * @param mContext
	 */
	public void setActivity(Activity mContext){
		EGSDKImpl.getInstance().setActivity(mContext);
	}
	
	/**
	 * 添加Activity
	 * @param mContext
	 */
	public void addActivity(Activity mContext){
		EGSDKMgr.getInstance().addActivity(mContext);
	}

	/*连接Google*/
	public void connectGoogle(){
		GgAchievements.getInstance().connectGoogle();
	}
	
	/*Google 解锁成就*/
	/**
	 * 
	 * @param achievementId Google后台配置的成就ID
	 */
	public void achievementUnlock(String achievementId){
		EGSDKImpl.getInstance().achievementUnlock(achievementId);
	}

	/*更新Log*/
	/**
	 * 
	 * @param data
	 */
	public void updateLog(String data){
		EGSDKImpl.getInstance().updateLog(data);
	}

	/*Google 打开成就界面*/
	public void doShowAchievements(){
		EGSDKImpl.getInstance().doShowAchievements();
	}
	
	/**
	 * 
	 * @param parameters
	 */
	public void openActivityPage(Map<String, Object> parameters){
		AdvMgr.getInstance().openActivityPage(parameters);
	}
	
	/**
	 * 
	 * @param activity
	 * @param loadWebCallback
	 */
	public void openAdvertise(Activity activity, LoadWebCallback loadWebCallback){
		AdvMgr.getInstance().openAdvertise(activity,loadWebCallback);
	}
	
	/**
	 * 
	 * @param activity
	 * @param loadWebCallback
	 */
	public void openAnnouce(Activity activity,LoadWebCallback loadWebCallback){
		AdvMgr.getInstance().openAnnouce(activity,loadWebCallback);
	}
	
	/**
	 * 
	 * @param activity
	 * @param url
	 * @param loadWebCallback
	 */
	public void openHrefWeb(Activity activity,String url,LoadWebCallback loadWebCallback){
		AdvMgr.getInstance().openHrefWeb(activity,url,loadWebCallback);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		EGSDKImpl.getInstance().onCreate(savedInstanceState);
	}

	/**
	 * Left empty. Permission recovery on resume goes through onPermissionResume instead.
	 */
	@Override
	public void onPause() {
		
	}

	@Override
	public void onResume() {
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		EGSDKImpl.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		EGSDKImpl.getInstance().onSaveInstanceState(outState);
	}
	
	/**
	 * 销毁sdk
	 */
	public void destroy(){
		// Afterwards EGSDKImpl.getInstance returns a fresh object without app config or callbacks,
		// so init must run again before other calls.
		EGSDKImpl.getInstance().destroy();
	}

	@Override
	public void onStop() {
		EGSDKImpl.getInstance().onStop();
	}

	@Override
	public void onStart() {
		EGSDKImpl.getInstance().onStart();
	}
	
	public void resetDevice(){
		EGSDKImpl.getInstance().resetDevice();
	}
	
	/**
	 * getCPUserInfo never fills bound_type_list, so the game receives it empty.
	 */
	public static class UserInfo{
		public String cp_token;
		public String cp_uid;
		
		public boolean is_email_bound = false;
		public boolean is_account_bound = false;
		
		public boolean is_visitor = false;
		
		public List<String> bound_type_list = new ArrayList<String>();
	}
	
	/**
	 * 登录回调
	 *
	 */
	public interface LoginCallback{
		/**
		 * CP回调
		 * @param resultCode 结果码
		 * @param uinfo 用户信息
		 */
		void onLoginResult(int resultCode,UserInfo uinfo);
	}
	
	/**
	 * Code 4 equals EG_BIND_EMAIL_SUCESS and code 3 equals EG_CODE_HREF_CANCLE.
	 */
	public interface BindindCallback{
		/**
		 * @param resultCode 结果码
		 * 0 绑定邮箱成功
		 * 2绑定邮箱失败
		 * 3取消绑定
		 * 4绑定邮箱成功并且验证
		 * @param uinfo 用户信息
		 */
		void onBindResult(int resultCode,UserInfo uinfo);
	}
	
	public interface PayCallback{
		/**
		 * 支付回调
		 * @param resultCode 结果码
		 */
		void onPayResult(int resultCode);
	}
	public interface LoadWebCallback{
		/*web页面回调
		 * @param resultCode 结果码
		 **/
		void onLoadWebResult(int resultCode);
	}
	
	/**
	 * 权限回调
	 */
	public interface PermissionResultCallback{
		/*
		 * @param resultCode 结果码 0 成功
		 **/
		void onPermissionResult(int  resultCode);
	}
}
