/*
 * Lets a guest link the current account to Facebook, Google or an EG account. Each third-party
 * tile starts a NetWorkMgr relate call with a callback built by getRelateCallback. On code 0,
 * refreshUserInfo fetches the user again with the stored uid and token and passes it to
 * notifyFastLoginByFragment. Codes 1003 or 1007 bring up a switch-account prompt, and any other
 * code shows an error toast. The EG tile clears two EGLoginMgr flags and opens the BindAccount
 * dialog screen; close finishes the activity.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.mgr.EGCallback;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.LoginMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGFileUtils;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

/**
 * 关联账号页面：游客关联facebook、google或EG账号
 */
public class LoginRelateFragment extends BaseFragment {
	private static String TAG = "LoginRelateFragment";
	private Activity mActivity;
	private View view;
	private ImageButton closeBtn;
	private LinearLayout fbRelateLl;
	private LinearLayout gpRelateLl;
	private LinearLayout egRelateLl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_account_relate_fragment_layout"), null);
		fbRelateLl = (LinearLayout) getView("eg_new_relate_fb_ll");
		gpRelateLl = (LinearLayout) getView("eg_new_relate_gp_ll");
		egRelateLl = (LinearLayout) getView("eg_new_relate_eg_ll");
		closeBtn = (ImageButton) getView("eg_new_relate_close_btn");
		return view;
	}

	private View getView(String resName) {
		return view.findViewById(RUtils.getViewId(mActivity, resName));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		initListeners();
		// Each tile is passed to BaseFragment's setLoginImage with two resource names, before the
		// superclass call.
		setLoginImage(fbRelateLl, "eg_new_login_etry_fb_bg", "eg_new_login_entry_fb_cn");
		setLoginImage(gpRelateLl, "eg_google_login_bg", "eg_new_login_entry_gp_cn");
		setLoginImage(egRelateLl, "eg_new_login_entry_eg", "eg_new_login_entry_hiho_cn");
		super.onActivityCreated(savedInstanceState);
	}

	@SuppressLint("NewApi")
	private void initListeners() {
		EGUtil.log(TAG, TAG + "--------->" + "initListeners");
		fbRelateLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EGUtil.log(TAG, "relate facebook");
				// The login type given here is the value that refreshUserInfo later stores, as a
				// string, in thirdAccountType.
				NetWorkMgr.getInstance().relatedForLoginFb(getRelateCallback(LoginMgr.LOGIN_TYPE_FB));
			}
		});
		gpRelateLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EGUtil.log(TAG, "relate google");
				NetWorkMgr.getInstance().relateGoogle(getRelateCallback(LoginMgr.LOGIN_TYPE_GP));
			}
		});
		egRelateLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 由关联页面进入绑定，关闭绑定页面时回到关联页面
				EGLoginMgr.getInstance().isGameBind = false;
				EGLoginMgr.getInstance().isGameBindEG = false;
				NewMainDialogActivity.getInstance().createFragmentForDialog("BindAccount");
			}
		});
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This guards against getActivity having returned null when onCreateView ran.
				if (mActivity != null) {
					mActivity.finish();
				}
			}
		});
	}

	private NetWorkMgr.EGNetCallBack getRelateCallback(final int loginType) {
		return new NetWorkMgr.EGNetCallBack() {
			@Override
			public void onResult(int code, NetWorkMgr.NetworkResult result) {
				EGUtil.log(TAG, "relate type " + loginType + " code = " + code);
				// No loading indicator is shown for the relate call itself; refreshUserInfo shows
				// one only for the follow-up user request.
				if (code == 0) {
					refreshUserInfo(loginType);
				} else if (code == 1003 || code == 1007) {
					// 三方账号已关联其他账号，提示切换
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UiUtil.showSwitchAccTips(context);
						}
					});
				} else {
					// For example, code 1003 leads to the switch prompt on the UI thread, while
					// code 5 shows StateCodeUtil's text for 5 as a toast.
					UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
				}
			}
		};
	}

	private void refreshUserInfo(final int loginType) {
		UiUtil.showLoading(context);
		// token is final because the inner callback copies it into the returned user; uid is used
		// only to build the request.
		final String token = EGFileUtils.readString(context, EGFileUtils.EG_SDK_TOKENID);
		String uid = EGFileUtils.readString(context, EGFileUtils.EG_SDK_UID);
		NetWorkMgr.getInstance().getUserInfo(uid, token, new EGCallback.LoginCallback() {
			@Override
			public void onLoginResult(int code, EGUserInfo userInfo) {
				UiUtil.dissmissLoading(context);
				if (code == 0) {
					// On code 0, userInfo must be non-null. It is marked as no longer a guest and
					// given the stored token and the relate type before being passed on. On a
					// non-zero code it is not touched.
					userInfo.isVisitor = false;
					userInfo.token = token;
					userInfo.thirdAccountType = String.valueOf(loginType);
					notifyFastLoginByFragment(code, userInfo);
				} else {
					UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
				}
			}
		});
	}
}
