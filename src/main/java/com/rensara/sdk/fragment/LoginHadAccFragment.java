/*
 * Shows a login screen offering fb, gp and eg login plus a back button, and runs the chosen login.
 * Unlike the entry screen, a click goes straight to doLoginByType, with no permission request and
 * no event logging. fb and gp store the last login type and start a network login with the
 * inherited token callback. eg sets isBackLoginHad to true and switches the host dialog to Login,
 * and back switches it to Related.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.LoginMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;

public class LoginHadAccFragment extends BaseFragment {
    private static String TAG = "LoginHadAccFragment";
    private Activity mActivity;
    private View view;
    private ImageButton backBtn;
    private LinearLayout fbLoginLl;
    private LinearLayout gpLoginLl;
    private LinearLayout egLoginLl;

    /**
     * Set by a click handler just before doLoginByType reads it; any value other than fb or gp
     * takes the eg path.
     */
    private String loginType = "eg";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        // view must be set here before getViews runs, since getViews searches only inside it.
        view = View.inflate(mActivity, RUtils.getLayoutId(mActivity, "eg_new_account_had_relate_fragment_layout"), null);
        fbLoginLl = (LinearLayout) getViews("eg_new_entry_login_fb_ll");
        egLoginLl = (LinearLayout) getViews("eg_new_entry_login_eg_ll");
        gpLoginLl = (LinearLayout) getViews("eg_new_entry_login_gp_ll");
        backBtn = (ImageButton) getViews("eg_new_switch_login_entry_back");

        return view;
    }


    /**
     * Looks up a view in the inflated layout by resource name; it returns null if the name is not
     * in this layout.
     */
    private View getViews(String resName) {
        return view.findViewById(RUtils.getViewId(mActivity, resName));
    }

    private void doLoginByType() {
        if ("fb".equals(loginType)) {
            // fb热键登录
            fbHadLogin();
        } else if ("gp".equals(loginType)) {
            // gp热键登录
            gpHadLogin();
        } else {
            // This else branch also covers the default "eg" value and any unexpected loginType.
            egHadLogin();
        }
    }

    private void gpHadLogin() {
        EGUtil.log(TAG, "gpLogin...connet");
        // Stored before the network login, so the shared token callback sees GP as the last login
        // type.
        EGLoginMgr.getInstance().setLastLoginType(LoginMgr.LOGIN_TYPE_GP);

        NetWorkMgr.getInstance().loginGp(mGetTokenCallback);

    }

    private void fbHadLogin() {
        EGLoginMgr.getInstance().setLastLoginType(LoginMgr.LOGIN_TYPE_FB);
        NetWorkMgr.getInstance().loginFb(mGetTokenCallback);
    }

    private void egHadLogin() {
        // Set to true here, while LoginEntryNewFragment sets it to false before the same switch to
        // the Login fragment.
        EGLoginMgr.getInstance().isBackLoginHad = true;
        NewMainDialogActivity.getInstance().createFragmentForDialog("Login");
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        //初始化监听器
        initListeners();

        // These are the same image resources as the entry screen, but this screen has no guest
        // option.
        setLoginImage(fbLoginLl, "eg_new_login_etry_fb_bg", "eg_new_login_entry_fb_cn");
        setLoginImage(gpLoginLl, "eg_google_login_bg", "eg_new_login_entry_gp_cn");
        setLoginImage(egLoginLl, "eg_new_login_entry_eg", "eg_new_login_entry_hiho_cn");

        super.onActivityCreated(savedInstanceState);
    }

    @SuppressLint("NewApi")
    private void initListeners() {
        EGUtil.log(TAG, TAG + "--------->" + "initListeners");

        //设为false之后,不会自动登录了,只能手动点击登录
        EGLoginMgr.getInstance().setAutoLogin(false);

        fbLoginLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EGUtil.log(TAG, TAG + "---- egLogin");
                loginType = "fb";
                doLoginByType();
            }
        });
        egLoginLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, TAG + "---- fastLogin");
                loginType = "eg";
                doLoginByType();
            }
        });
        gpLoginLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, TAG + "---- googleLogin");
                loginType = "gp";
                doLoginByType();
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves the activity open and asks the host dialog to show the Related
                // fragment instead.
                NewMainDialogActivity.getInstance().createFragmentForDialog("Related");
            }
        });
    }
}
