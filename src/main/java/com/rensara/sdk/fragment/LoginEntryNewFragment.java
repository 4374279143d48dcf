/*
 * Shows the first login screen with four choices (eg account, guest, fb, gp) and a close button,
 * then starts the matching login. Each click logs an event, stores its choice in loginType and
 * asks for storage permission. Login continues at once if permission is already granted, or later
 * through onRequestPermissionsResult. The eg choice switches the host dialog to the Login
 * fragment, and fb and gp start a network login with the inherited token callback. Guest login
 * makes sure a device id exists, then asks for the related account type and either shows a tip
 * dialog or logs in by device token. Listeners attach in onActivityCreated to views found in
 * onCreateView, so that order is required.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.mgr.EGCallback;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.LoginMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGFileUtils;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PermissionUtils;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

public class LoginEntryNewFragment extends BaseFragment {
    private static String TAG = "LoginEntryNewFragment";

    private Activity mActivity;

    private View view;

    private ImageButton closeBtn;
    private LinearLayout fbLoginLl;
    private LinearLayout gpLoginLl;
    private LinearLayout egLoginLl;

    private LinearLayout guestLoginLl;

    /**
     * Shared between the click handlers and the permission callback. It is written before the
     * permission request and read again when login resumes, possibly after the system dialog
     * returns.
     */
    private String loginType = "eg";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();

        // view must be set before the getView calls below, because getView searches inside it.
        view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_account_first_login_fragment_layout"), null);
        fbLoginLl = (LinearLayout) getView("eg_new_entry_login_fb_ll");
        egLoginLl = (LinearLayout) getView("eg_new_entry_login_eg_ll");
        gpLoginLl = (LinearLayout) getView("eg_new_entry_login_gp_ll");
        closeBtn = (ImageButton) getView("eg_new_switch_login_entry_close");

        guestLoginLl = (LinearLayout) getView("eg_new_entry_login_guest_ll");

        return view;
    }


    /**
     * Turns a resource name into an id at runtime, then looks it up in the inflated layout;
     * findViewById returns null if nothing matches.
     */
    private View getView(String resName) {
        return view.findViewById(RUtils.getViewId(mActivity, resName));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only PERMISSION_MULTIPLE is handled here. If the result check passes, the login chosen
        // before the prompt is resumed from loginType; otherwise nothing starts.
        switch (requestCode) {
            case PermissionUtils.PERMISSION_MULTIPLE:
                if(PermissionUtils.getRequestPermissionsResult(this, mActivity, permissions, grantResults)){
                    // 准许赋权操作
                    doLoginByType();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void requestPermissionAndLogin() {
        // When this returns false, no login starts here, and the flow can continue only through
        // onRequestPermissionsResult.
        if (PermissionUtils.requestPermission(this, mActivity, PermissionUtils.perForSdStore, PermissionUtils.PERMISSION_MULTIPLE)) {
            // 准许赋权操作
            doLoginByType();
        }
    }

    private void doLoginByType(){
        // Every value except "eg" goes to fastDoLoginByType, which ignores values it does not
        // know.
        if ("eg".equals(loginType)) {
            // eg账号登录
            egLogin();
        } else {
            // 快速登录和关联类型登录
            fastDoLoginByType();
        }
    }

    //快速登录及关联类型登录
    public void fastDoLoginByType() {
        // For example, after the gp button sets loginType to "gp", control reaches gpEntryLogin
        // through this chain.
        if ("fast".equals(loginType)) {
            // 快速登录
            fastLogin();
        } else if ("fb".equals(loginType)) {
            // fb热键登录
            fbEntryLogin();
        } else if ("gp".equals(loginType)) {
            // gp热键登录
            gpEntryLogin();
        }
    }

    /**
     * Only errCode 0 from the network fetch goes on to checkBindType. A failure hides the loading
     * indicator and shows the toast for that code, which ends the guest flow.
     */
    public void getAndroidID(final Activity context){
        String deviceId = EGFileUtils.readString(context, EGFileUtils.EG_SDK_DEVICEID);
        // "".equals(null) is false, so this check does not throw on a null id.
        if("".equals(deviceId)|| deviceId ==null) {
            //如果文件不存在 走正常流程
            UiUtil.showLoading(context);
            NetWorkMgr.getInstance().getAndroidId(context, new NetWorkMgr.EGNetCallBack() {
                @Override
                public void onResult(int errCode, NetWorkMgr.NetworkResult result) {
                    if (errCode == 0) {
                        checkBindType();
                    } else {
                        UiUtil.dissmissLoading(context);
                        UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, errCode));

                    }
                }
            });
        }else {
            //如果文件存在 直接检查关联类型
            UiUtil.showLoading(context);
            // The loading indicator shown just above is hidden later by a checkBindType callback
            // branch, not here.
            checkBindType();
        }
    }

    /**
     * The related-type callback ends the loading indicator started in getAndroidID, in the success
     * and generic-error branches.
     */
    private void checkBindType() {
        NetWorkMgr.getInstance().getRelatedType(new EGCallback.RelatTypeCallback() {
            @Override
            public void onRelatType(int errCode, int relatedType) {
                // errCode：0 弹出关联类型提示，1004 以游客身份取登录api，其他的弹toast后，不跳转任何对话框
                if (errCode == 0) {
                    UiUtil.dissmissLoading(mActivity);
                    showDialogByType(relatedType);

                } else if (errCode == StateCodeUtil.NO_RELATED) {
                    // 把登录的类型存到本地
                    EGLoginMgr.getInstance().setLastLoginType(LoginMgr.LOGIN_TYPE_GUEST);
                    // The loading indicator stays up on this path; mGetTokenCallback, shared with
                    // the fb and gp logins, handles the token result.
                    NetWorkMgr.getInstance().getTokenDevice(mGetTokenCallback);
                } else {                                                        // 其他异常 Toast提示
                    UiUtil.dissmissLoading(mActivity);
                    UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, errCode));
                }
            }
        });
    }

    /**
     * FB and GP each have their own message, and every other value, including unknown ones, uses
     * the default message.
     */
    private void showDialogByType(int relatedType) {
        String msg = "";
        switch (relatedType) {
            case LoginMgr.LOGIN_TYPE_FB:
                msg = RUtils.getString(context, "eg_new_login_guest_related_dialog_msg_fb");
                break;
            case LoginMgr.LOGIN_TYPE_GP:
                msg = RUtils.getString(context, "eg_new_login_guest_related_dialog_msg_gp");
                break;
            default:
                msg = RUtils.getString(context, "eg_new_login_guest_related_dialog_msg_seasun");
                break;
        }
        UiUtil.showTipsGuestBound(mActivity, msg);
    }


    private void gpEntryLogin() {
        // The last login type is stored before the network call starts, so it is already in place
        // when mGetTokenCallback runs.
        EGLoginMgr.getInstance().setLastLoginType(LoginMgr.LOGIN_TYPE_GP);
        NetWorkMgr.getInstance().loginGp(mGetTokenCallback);
    }

    private void fbEntryLogin() {
        EGLoginMgr.getInstance().setLastLoginType(LoginMgr.LOGIN_TYPE_FB);
        NetWorkMgr.getInstance().loginFb(mGetTokenCallback);
    }


    private void egLogin() {
        // Cleared here, while LoginHadAccFragment sets it to true before switching to the same
        // Login fragment.
        EGLoginMgr.getInstance().isBackLoginHad = false;
        NewMainDialogActivity.getInstance().createFragmentForDialog("Login");
    }


    private void fastLogin() {
        getAndroidID(mActivity);
    }

    /**
     * Runs after onCreateView, so the layout fields used below are already assigned.
     */
    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        //初始化监听器
        initListeners();
        // 设置图片
        setLoginImage(fbLoginLl, "eg_new_login_etry_fb_bg", "eg_new_login_entry_fb_cn");
        setLoginImage(gpLoginLl, "eg_google_login_bg", "eg_new_login_entry_gp_cn");
        setLoginImage(egLoginLl, "eg_new_login_entry_eg", "eg_new_login_entry_hiho_cn");
        setLoginImage(guestLoginLl, "eg_login_switch_guest_bg", "eg_new_login_entry_guest_cn");
        super.onActivityCreated(savedInstanceState);
    }


    @SuppressLint("NewApi")
    private void initListeners() {
        EGUtil.log(TAG, TAG + "--------->" + "initListeners");

        //设为false之后,不会自动登录了,只能手动点击登录
        EGLoginMgr.getInstance().setAutoLogin(false);

        egLoginLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EGUtil.log(TAG, TAG + "---- egLogin");
                // 记录事件
                egEvent.logEvent(context, 41);

                loginType = "eg";
                requestPermissionAndLogin();
            }
        });

        guestLoginLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, TAG + "---- fastLogin");
                // 记录事件
                egEvent.logEvent(context, 53);

                loginType = "fast";
                requestPermissionAndLogin();
            }
        });
        fbLoginLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, TAG + "---- facebookLogin");
                // 记录事件
                egEvent.logEvent(context, 47);

                loginType = "fb";
                requestPermissionAndLogin();
            }
        });
        gpLoginLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 记录事件
                egEvent.logEvent(context, 50);

                loginType = "gp";
                requestPermissionAndLogin();

            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close finishes the whole host activity, not just this fragment; the null check
                // covers a click that arrives when no activity was captured.
                if (mActivity != null) {
                    mActivity.finish();
                }
            }
        });
    }
}
