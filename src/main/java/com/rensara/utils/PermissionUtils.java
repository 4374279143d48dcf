/*
 * Runtime-permission helpers plus three dialog flows that explain a missing permission and let the
 * user request it, open the app's settings page, or end the process through EGSDKMgr.killProgress.
 * requestPermission checks the grant, logs event 39 when it is missing, and shows either the
 * explanation dialog or the settings dialog. getRequestPermissionsResult evaluates the system's
 * answer, logging event 40 on a grant or showing a dialog again. Two static flags carry state
 * between calls: showExplanation and isCpDoCheck.
 */
package com.rensara.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.rensara.event.EGEvent;
import com.rensara.sdk.mgr.EGSDKMgr;

public class PermissionUtils {
	/**
	 * The storage write permission, provided as a ready-made array for the helpers below.
	 */
	public static String[] perForSdStore = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private static final String TAG = "PermissionUtils";
	public static final int PERMISSION_MULTIPLE = 200; // 请求权限的code
	/**
	 * Starts true, so the first request for a missing permission always shows the explanation
	 * dialog. Accepting that dialog sets it false, after which the dialog appears only when the
	 * system reports that a rationale should be shown.
	 */
	private static boolean showExplanation = true;
	/**
	 * Set false whenever showResumeDialog builds its dialog, and true when the user picks that
	 * dialog's settings button.
	 */
	private static boolean isCpDoCheck ; 
	/**
	 * 判断是否有权限
	 * @param context
	 * @param permissions
	 * @return
	 */
	public static boolean hasSelfPermissions(Context context, String[] permissions) {
		// Every permission must be granted; an empty array returns true.
		for (String permission : permissions) {
			if(ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED){
				return false;
			}
		}
		return true;
	}
	/**
	 * 判断是否需要向用户说明申请权限的原因
	 * @param activity
	 * @param permissions
	 * @return
	 */
	public static boolean shouldShowReqRationale(Activity activity, String[] permissions) {
		// Returns true if any permission needs a rationale; an empty array returns false.
		for (String permission : permissions) {
			if(ActivityCompat.shouldShowRequestPermissionRationale(activity,permission)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 跳转到系统权限设置界面
	 * @param activity
	 */
	private static void intentSettings(Activity activity){
		// Opens this app's details page in system settings, where the user can grant permissions
		// by hand; the "package:" URI selects the app.
		Intent intent;
        (intent = new Intent()).setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
		
	}
	/**
	 * 申请权限
	 * @param fragment
	 * @param activity
	 * @param permissions
	 * @param permissionsCode
	 * @return
	 */
	public static boolean requestPermission(final Fragment fragment, final Activity activity, final String[] permissions, final int permissionsCode) {
		// The return value only says whether the permissions are already granted. When they are
		// not, a dialog is shown and false is returned at once; any grant arrives later through
		// the permission callback.
		boolean hasPermission = hasSelfPermissions(activity, permissions);
		if(!hasPermission){
			EGEvent.getInstance().logEvent(activity, 39);
			// While showExplanation is still true, the explanation dialog is shown even when the
			// system reports that no rationale is needed.
			if(shouldShowReqRationale(activity, permissions) || showExplanation){
				showReqPerDilogFirst(fragment, activity,permissions,permissionsCode);
			}else {
				showMessageDilog(fragment, activity,permissions, permissionsCode);
			}
		}
		return hasPermission;
	}
	/**
	 *  权限申请后的结果判断
	 * @param permissions
	 * @param grantResults
	 * @return
	 */
	public static boolean getRequestPermissionsResult(Fragment fragment, Activity activity, String[] permissions, int[] grantResults){
		// Only the first result is inspected, so {GRANTED, DENIED} returns true here;
		// isGrantResult checks every entry instead.
		if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
			EGEvent.getInstance().logEvent(activity, 40);
			return true;
		}else{
			if(shouldShowReqRationale(activity, permissions)){ 
				// A re-shown explanation dialog requests with PERMISSION_MULTIPLE, whatever code
				// the original request used.
				showReqPerDilogFirst(fragment, activity,permissions,PERMISSION_MULTIPLE);
			}else {
				showMessageDilog(fragment, activity,permissions, PERMISSION_MULTIPLE);
			}
			return false;
		}
	}
	
	/**
	 * Returns true only when every result is granted; an empty array returns false.
	 */
	public static boolean isGrantResult(int[] grantResults){
		if(grantResults.length>0){
			for(int grantResult:grantResults){
				if(grantResult != PackageManager.PERMISSION_GRANTED){
					return false;
				}
			}
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 引导用户 跳转设置权限界面
	 * @param fragment
	 * @param activity
	 * @param permission
	 * @param permissionCode
	 */
	private static void showMessageDilog(Fragment fragment, final Activity activity, String[] permission, int permissionCode){
		 // The positive button ends the process through killProgress and the negative button opens
		 // the settings page; neither button requests the permission again.
		 new android.support.v7.app.AlertDialog.Builder(activity, RUtils.getStyleId(activity, "Theme.AppCompat.Light.Dialog.Alert"))
		 .setTitle(RUtils.getString(activity, "eg_string_user_permission_tips"))
		 .setMessage(RUtils.getString(activity, "eg_string_user_permission_tips_content"))
		 .setPositiveButton(RUtils.getString(activity, "eg_string_user_permission_msg_dilog_pro"), new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				 EGSDKMgr.getInstance().killProgress();
			}
		}).setNegativeButton(RUtils.getString(activity, "eg_string_user_permission_dilog_nag"), new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				intentSettings(activity);
			}
		}).create().show();
	}
	
	
	/**
	 * 第一次申请权限弹窗提醒
	 */
	private static void showReqPerDilogFirst(final Fragment fragment, final Activity activity, final String[] permission, final int permissionCode){
		 // No dialog is built for an activity that UiUtil.isFinish reports as finishing.
		 if (UiUtil.isFinish(activity)){
			 return;
		 }
		 new android.support.v7.app.AlertDialog.Builder(activity, RUtils.getStyleId(activity, "Theme.AppCompat.Light.Dialog.Alert"))
		 .setTitle(RUtils.getString(activity, "eg_string_user_permission_tips"))
		 .setMessage(RUtils.getString(activity, "eg_string_user_permission_tips_content"))
		 .setPositiveButton(RUtils.getString(activity, "eg_string_user_permission_dilog_pro"), new OnClickListener() {
			 
			 @Override
			 public void onClick(DialogInterface dialog, int which) {
				 // 切换权限申请机制。
				 showExplanation = false;
				 // The request goes through the fragment, so the result is delivered to that
				 // fragment's onRequestPermissionsResult rather than to the activity's.
				 fragment.requestPermissions(permission, permissionCode);
			}
		}).setNegativeButton(RUtils.getString(activity, "eg_string_user_permission_dilog_nag_onece"), new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining only closes the dialog; the permission stays missing and
				// showExplanation stays true.
				dialog.dismiss();
			}
		}).create().show();
	}
	
	
	
	/**
     * 用于请求cp在sdk 第一次进入游戏时给出权限框提示
     */
	public static void  showCpFirstReqPerDilog(final Activity activity, final String[] permissions){
		if (UiUtil.isFinish(activity)){
			 return;
		 }
		// The dialog is not cancelable, so back presses and outside taps cannot close it; the user
		// must either request the permissions or end the process.
		new android.support.v7.app.AlertDialog.Builder(activity, RUtils.getStyleId(activity, "Theme.AppCompat.Light.Dialog.Alert")).setCancelable(false)
		 .setTitle(RUtils.getString(activity, "eg_string_user_permission_tips"))
		 .setMessage(RUtils.getString(activity, "eg_string_user_permission_tips_content"))
		 .setPositiveButton(RUtils.getString(activity, "eg_string_user_permission_dilog_pro"), new OnClickListener() {
			 
			 @Override
			 public void onClick(DialogInterface dialog, int which) {
				 // The request goes through the activity with PERMISSION_MULTIPLE, so the activity's
				 // callback receives it.
				 ActivityCompat.requestPermissions(activity, permissions, PERMISSION_MULTIPLE);
				 
			}
		}).setNegativeButton(RUtils.getString(activity, "eg_string_user_permission_msg_dilog_pro"), new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				 EGSDKMgr.getInstance().killProgress();
			}
		}).create().show();
	}
	
	
	/**
	 * sdcard 第二次权限申请阻止dilog
	 */
	public static AlertDialog showResumeDialog(final Activity activity){
		 // Returns null for a finishing activity; otherwise the dialog is created but not shown,
		 // so the caller has to call show().
		 if (UiUtil.isFinish(activity)){
			 return null;
		 }
		 // 在退出后台不点击去设置 ，重置 权限申请状态。
		 isCpDoCheck = false;
		 android.support.v7.app.AlertDialog.Builder resumeDilog = new android.support.v7.app.AlertDialog.Builder(activity, RUtils.getStyleId(activity, "Theme.AppCompat.Light.Dialog.Alert"));
		 return resumeDilog.setCancelable(false)
		 .setTitle(RUtils.getString(activity, "eg_string_user_permission_tips"))
		 .setMessage(RUtils.getString(activity, "eg_string_user_permission_tips_content"))
		 .setPositiveButton(RUtils.getString(activity, "eg_string_user_permission_dilog_nag"), new OnClickListener() {
			 
			 @Override
			 public void onClick(DialogInterface dialog, int which) {
				  // Records that the user left for settings from this dialog.
				  isCpDoCheck = true;
				  intentSettings(activity);
			}
		}).setNegativeButton(RUtils.getString(activity, "eg_string_user_permission_msg_dilog_pro"), new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				 EGSDKMgr.showPerDialog = -1;
				 EGSDKMgr.getInstance().killProgress();
			}
		}).create();
	}
	
	
}
