/*
 * Shows the registration tab of the SDK dialog and registers an account through two chained
 * network calls. doReg validates the typed name and password. reqRegAcc sends the EGUtil.md5 of
 * the password and stores the returned token. regGetUserinfo fetches the user and hands it to
 * handleRegOrBindRegGetUserInfo with the tag "reg". A token error during the user fetch is retried
 * through getTokenByBindAcc, limited by the count field.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.bean.TokenInfo;
import com.rensara.sdk.mgr.EGCallback;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.LoginMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

@SuppressLint("DefaultLocale")
public class LoginRegNewFragment extends BaseFragment {

	private static final String TAG = "LoginRegNewFragment";
	private Activity mActivity;
	/**
	 * doReg keeps the trimmed input here; the request methods work from their own parameters
	 * instead.
	 */
	private String username;
	private String pwd;
	private String md5Pwd;
	private EditText et_username, et_pwd;
	private Button reg_btn;
	private View view;
	/**
	 * Retry counter for token errors on the user fetch; it is reset to 1 only once the retries run
	 * out.
	 */
	private int count = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		view = View.inflate(context, RUtils.getLayoutId(context,
						"eg_new_account_reg_fragment_layout"), null);
		reg_btn = (Button) getView("eg_reg_btn_register");
		et_username = (EditText) getView("eg_reg_et_input_username");
		et_pwd = (EditText) getView("eg_reg_et_input_pwd");
		return view;
	}

	private View getView(String viewName) {
		return view.findViewById(RUtils.getViewId(mActivity, viewName));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initListeners also switches auto-login off each time the activity is created.
		initListeners();
		changeHeaderListeners();
		super.onActivityCreated(savedInstanceState);
	}

	@SuppressLint("NewApi")
	private void initListeners() {
		EGLoginMgr.getInstance().setAutoLogin(false);
		reg_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				egEvent.logEvent(context, 43);
				doReg();
			}
		});
	}
	
	
	// 注册验证
	private void doReg() {
		EGLoginMgr.getInstance().setAutoLogin(false);
		username = et_username.getText().toString().trim();
		pwd = et_pwd.getText().toString().trim();
		// A non-null result is the message to show; it stops registration here with a toast and no
		// request.
		String error = EGUtil.checkRegisterPwd(context, username, pwd);
		if (error != null) {
			UiUtil.showToast(context, error);
			return;
		}
		md5Pwd = EGUtil.md5(pwd);
		UiUtil.showLoading(context);
		// The raw password is passed on: reqRegAcc hashes it for the request and forwards it
		// unhashed to regGetUserinfo.
		reqRegAcc(username, pwd);
	}

	private void reqRegAcc(final String username, final String pwd) {
		NetWorkMgr.getInstance().registAcc(username, EGUtil.md5(pwd),
				new EGCallback.GetTokenCallback() {

					@Override
					public void onTokenResult(int state, TokenInfo info) {
						if (state == 0) {
							EGLoginMgr.getInstance().setLastLoginType(LoginMgr.LOGIN_TYPE_SG);
							LoginMgr.getInstance().saveTokenInfo(info, context);
							// info.getId() serves as the token for the user-info request.
							regGetUserinfo(info, info.getId(), username, pwd);
						} else {
							UiUtil.dissmissLoading(context);
							EGLoginMgr.getInstance().setAutoLogin(false);
							UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, state));
						}
					}
				});
	}

	private void regGetUserinfo(final TokenInfo info, final String token,final String username,final String pwd) {
		NetWorkMgr.getInstance().getUserInfo(info.getUid(), token,
				new EGCallback.LoginCallback() {
					@Override
					public void onLoginResult(int state, EGUserInfo user) {
						UiUtil.dissmissLoading(context);
						if (state == 0) {
							user.isVisitor = false;
							user.token = token;
							handleRegOrBindRegGetUserInfo("reg",username,pwd, state, user);
						} else if (state == StateCodeUtil.ACCESS_TOKEN_ERROR) {
							// Trace: the first error sees count 1, retries and makes count 2; the
							// second makes count 3; the third only shows a toast and resets the
							// counter, without calling notifyLoginDone.
							if (count >= 3) {
								UiUtil.dissmissLoading(context);
								EGLoginMgr.getInstance().setAutoLogin(false);
								UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, state));
								count = 1;
							} else {
								getTokenByBindAcc("reg", username, pwd);
								count++;
							}
						} else {
							// Other states only show a toast and leave the form open.
							UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, state));
						}
					}
				});
	}

	@SuppressLint("NewApi")
	private void changeHeaderListeners() {
		final LinearLayout left_ll = (LinearLayout) getView("eg_new_fragment_header_left_btn");
		final TextView left_tv = (TextView) getView("eg_new_fragment_header_left_tv");
		final LinearLayout right_ll = (LinearLayout) getView("eg_new_fragment_header_right_btn");
		final TextView right_tv = (TextView) getView("eg_new_fragment_header_right_tv");
		
		final int selected = RUtils.getColor(context, "eg_color_title_main_white");
		final int unSelected = RUtils.getColor(context, "eg_color_edt_hint_or_tips_gray");
		final Drawable bg_selected = RUtils.getDrawable(context, "eg_new_login_header_selected");
		final Drawable bg_selected_right = RUtils.getDrawable(context, "eg_new_login_header_selected_right");
		
	
		
		left_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				left_ll.setBackground(bg_selected);
				left_tv.setTextColor(unSelected);
				
				right_ll.setBackground(null);
				right_tv.setTextColor(selected);
				
				NewMainDialogActivity.getInstance().createFragmentForDialog("Login");
			}
		});
		
		right_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 
				right_ll.setBackground(bg_selected_right);
				right_tv.setTextColor(unSelected);
				
				left_ll.setBackground(null);
				left_tv.setTextColor(selected);
				
				NewMainDialogActivity.getInstance().createFragmentForDialog("Reg");
			}
		});
		
		// the register tab is the one shown initially
		right_ll.setBackground(bg_selected_right);
		right_tv.setTextColor(unSelected);
		
		left_ll.setBackground(null);
		left_tv.setTextColor(selected);
	}
	
}
