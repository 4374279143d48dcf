/*
 * Drives the SDK's dialog screens and account-binding flow. Each show method starts
 * NewMainDialogActivity from the SDK's current activity, with an Action extra that names the
 * screen to build. The class also tracks open activities so killProgress can finish them together,
 * configures WebViews with a JavaScript bridge and shows the welcome toast. checkIsBind asks the
 * server whether an email is bound and reports through the stored binding callback.
 * onRequestPermissionsResult re-runs SDK init when permissions are granted, and otherwise asks
 * again or shows a resume dialog.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rensara.event.EGEvent;
import com.rensara.sdk.activity.BaseActivity;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.BindInfo;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PermissionUtils;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.List;

public class EGSDKMgr {
    private static String TAG = "EGSDKMgr";
    private static EGSDKMgr mInstance;

    /**
     * Activities registered through addActivity, each held at most once; killProgress finishes
     * those still listed.
     */
    private List<Activity> activityList = new ArrayList<Activity>();
    /**
     * Starts at -1 and is set to 1 when the permission resume dialog is shown.
     */
    public static int showPerDialog = -1;
    /**
     * Holds the resume dialog created in onRequestPermissionsResult after it is shown.
     */
    public static AlertDialog cpResumeDialog;
    /**
     * Starts empty, is set by setPaymentType and is read by getPaymentType from within the
     * package.
     */
    private String paymentType = "";

    /**
     * Only destroy assigns this field in the code here, setting it to null.
     */
    EGUserInfo mUserInfo; //当前用户信息
    /**
     * Replaced on each checkIsBind call, so notifyBindFinalResult delivers to the callback set
     * last.
     */
    private EGSDK.BindindCallback mBindCallback;
    public EGSDK.PermissionResultCallback permissionResultCallback;

    public static EGSDKMgr getInstance() {
        if (mInstance == null) {
            mInstance = new EGSDKMgr();
        }
        return mInstance;
    }

    List<String> mSaveAdvList;

    /**
     * The contains check keeps an activity from being added twice.
     */
    public void addActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 关闭所有页面
     */
    public void killProgress() {
        // Finishes every non-null registered activity; the list itself is not cleared here.
        for (Activity activity : activityList) {
            if (activity != null) activity.finish();
        }
    }

    /**
     * Each screen request opens a new NewMainDialogActivity; the Action string, for example
     * "GooglePay" from showChoosePayway, tells it which screen to show.
     */
    private void showUIByAction(String action) {
        Activity mActivity = EGSDKImpl.getInstance().getContext();
        Intent intent = new Intent(mActivity, NewMainDialogActivity.class);
        intent.putExtra("Action", action);
        mActivity.startActivity(intent);
    }

    public void showLoginEntryView() {
        showUIByAction("Loginentry");
    }

    void showLoginView() {
        showUIByAction("Login");

    }

    void showLoginRelatedView() {
        showUIByAction("Related");
    }

    /**
     * Called from EGPayMgr when the third-pay config is "yes".
     */
    void showChoosePayway() {
        showUIByAction("GooglePay");
    }

    public void showEGPointEnoughPayway() {
        showUIByAction("EGPointEnoughPay");
    }

    public void showBandingPayway() {
        showUIByAction("PayBanding");
    }

    public void showRechargePayway() {
        showUIByAction("Recharge");
    }

    private void showBindEGAccFormEmail() {
        showUIByAction("BindAccount");
    }

    private void showBindEmail() {
        showUIByAction("BindEmail");
    }

    void showBindTips() {
        showUIByAction("BindTips");
    }

    /**
     * When the config is "yes", it switches the existing NewMainDialogActivity back to the
     * GooglePay fragment instead of opening a new activity; otherwise it closes the given
     * activity.
     */
    public void showPayviewByBack(Activity mActivity) {
        if (EGPayMgr.THIRDPAY_ALL_YES.equals(EGPreference.getCfgThirdPay(mActivity))) {
            NewMainDialogActivity.getInstance().createFragmentForDialog("GooglePay");
        } else {
            mActivity.finish();
        }
    }

    /**
     * Enables JavaScript, DOM storage, file access and an app cache in the cache directory of
     * FacebookSdk's application context. It then exposes an EGCenterPlugin bound to baseActivity
     * to page scripts under the name eg_user.
     */
    public void webViewSettings(WebView webView, BaseActivity baseActivity) {
        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // an https page loads nothing over plain http
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setDomStorageEnabled(true);
        String dir = FacebookSdk.getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(dir);
        webView.getSettings().setAllowFileAccess(true);
        // 开启 Application Caches 功能
        webView.getSettings().setAppCacheEnabled(true);
        EGCenterPlugin centerPlugin = new EGCenterPlugin(baseActivity);
        webView.addJavascriptInterface(centerPlugin, "eg_user");


    }

    public void destroy() {
        mUserInfo = null;
    }

    /**
     * 显示欢迎信息
     */
    public void showWelcome(int code, EGUserInfo userInfo) {
        // Only code 0 shows a toast. The name falls back from account to third-party nickname to
        // the localized guest string; for example, a null account and the nickname "nick1" give
        // "nick1," followed by the welcome-back text.
        if (code != 0) return;
        Activity mActivity = EGSDKImpl.getInstance().getContext();
        String userName = userInfo.account != null ? userInfo.account :
                userInfo.thirdNickName != null ? userInfo.thirdNickName :
                        RUtils.getString(mActivity, "eg_string_user_guest");
        UiUtil.showToast(mActivity, userName + "," + RUtils.getString(mActivity, "eg_string_welcome_back"));
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    String getPaymentType() {
        return paymentType;
    }

    //check is bind email
    public void checkIsBind(EGSDK.BindindCallback callback) {
        // Stores the callback and logs event 81 before checking; with no user info the check
        // returns quietly and the callback is never called.
        this.mBindCallback = callback;
        EGUserInfo mInfo = EGSDKImpl.getInstance().getUserInfo();
        Activity mActivity = EGSDKImpl.getInstance().getContext();
        EGEvent.getInstance().logEvent(mActivity, 81);
        checIsBandEmail(mInfo, mActivity);

    }

    private void checIsBandEmail(EGUserInfo mInfo, Activity mActivity) {
        if (mInfo == null) return;

        if (mInfo.isBindAcc()) {
            isBindEmail(mInfo, mActivity);
        } else {//如果用户没有绑定，需要显示其他界面 给用户绑定
            // Before opening the bind-account screen, sets isGameBindEG and isGameBind on
            // EGLoginMgr to true.
            UiUtil.showToast(mActivity, RUtils.getString(mActivity, "eg_new_account_binding_email_no_acc"));

            EGLoginMgr.getInstance().isGameBindEG = true;
            EGLoginMgr.getInstance().isGameBind = true;
            showBindEGAccFormEmail();  //显示绑定账号界面
        }

    }

    /**
     * Server reply 0 sets mInfo.emailBound and reports EG_BIND_EMAIL_SUCESS, NOT_BIND_EMAIL opens
     * the bind-email screen, and any other code shows its message; only the 0 case calls the
     * binding callback here.
     */
    private void isBindEmail(EGUserInfo mInfo, Activity mActivity) {
        NetWorkMgr.getInstance().doGetBindEmail(new NetWorkMgr.EGNetCallBack() {

            @Override
            public void onResult(int ret, NetWorkMgr.NetworkResult result) {
                switch (ret) {
                    case 0:
                        mInfo.emailBound = true;
                        notifyBindFinalResult(EGSDK.EG_BIND_EMAIL_SUCESS, mInfo);
                        break;
                    case StateCodeUtil.NOT_BIND_EMAIL: //未绑定邮箱
                        showBindEmail();
                        break;
                    default:
                        UiUtil.showToast(mActivity, StateCodeUtil.getStringByCode(mActivity, ret));
                        break;
                }

            }
        });
    }

    /**
     * 通知绑定的最终结果
     *
     * @param ret
     * @param userInfo
     */
    public void notifyBindFinalResult(int ret, EGUserInfo userInfo) {
        // Turns userInfo and the current BindInfo into the caller-facing user info; a null
        // userInfo reaches the callback as null next to ret.
        EGUtil.log(TAG, "notifyBindFinalResult:" + ret);
        EGSDK.UserInfo cpUserInfo = null;
        BindInfo mBindInfo = EGLoginBindMgr.getInstance().mBindInfo;
        if (userInfo != null) {
            cpUserInfo = EGSDKImpl.getInstance().getCPUserInfo(userInfo, mBindInfo);
        }
        if (mBindCallback != null) {
            mBindCallback.onBindResult(ret, cpUserInfo);
        }
    }

    public void requestPermission(Activity context, String[] permissions) {
        PermissionUtils.showCpFirstReqPerDilog(context, permissions);
    }

    /**
     * Only PERMISSION_MULTIPLE requests are handled. When isGrantResult accepts the results, init
     * runs again with the stored app id, channel, app key and OneStore id, and the callback gets
     * 0. On denial with no rationale to show, the resume dialog is shown and showPerDialog becomes
     * 1; otherwise the permissions are asked for again. The callback is not called on denial.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, EGSDK.PermissionResultCallback callback) {
        this.permissionResultCallback = callback;
        EGSDKImpl egsdkImpl = EGSDKImpl.getInstance();
        if (requestCode == PermissionUtils.PERMISSION_MULTIPLE) {
            if (PermissionUtils.isGrantResult(grantResults)) {
                EGSDKImpl.getInstance().init(activity, egsdkImpl.getAppId(), egsdkImpl.CHANNEL_ID, egsdkImpl.APPKEY, egsdkImpl.OS_APPID);
                if (callback != null) {
                    callback.onPermissionResult(0);
                }
            } else {
                if (!PermissionUtils.shouldShowReqRationale(activity, permissions)) {
                    cpResumeDialog = PermissionUtils.showResumeDialog(activity);
                    cpResumeDialog.show();
                    showPerDialog = 1;
                } else {
                    requestPermission(activity, permissions);
                }
            }
        }
    }
}
