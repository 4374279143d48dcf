/*
 * During payment, binds the current account to a new EG account name and password. Views are found
 * by resource name; onActivityCreated sets the listeners, calls the superclass, then sets the back
 * image. Back returns to the payment view. Bind checks the trimmed account and password, shows a
 * loading indicator and sends the account with the MD5 of the password to bind2Account. On
 * success, callback records the SG login type and calls getTokenByBindAcc with the plain account
 * and password kept in fields; otherwise it hides the loading indicator and shows the error.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.LoginMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

/**
 * 支付内绑定EG账号
 */
@SuppressLint("NewApi")
public class PayBandingEGAccountFragment extends BaseFragment {
	private static final String TAG = "PayBandingEGAccountFragment";
	private Activity mActivity;
	private View view;
	private ImageButton backBtn;
	private EditText accountEt;
	private EditText pwdEt;
	private Button bandingBtn;
	private String account;
	private String pwd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_pay_banding_eg_fragment_layout"), null);
		backBtn = (ImageButton) getView("eg_new_pay_banding_back_btn");
		accountEt = (EditText) getView("eg_new_pay_reg_banding_account_et");
		pwdEt = (EditText) getView("eg_new_pay_reg_banding_input_pwd_et");
		bandingBtn = (Button) getView("eg_new_pay_reg_or_banding_btn");
		return view;
	}

	private View getView(String viewName) {
		return view.findViewById(RUtils.getViewId(mActivity, viewName));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		initListeners();
		super.onActivityCreated(savedInstanceState);
		setBackImage(backBtn);
	}

	private void initListeners() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EGSDKMgr.getInstance().showPayviewByBack(mActivity);
			}
		});
		bandingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These are stored in fields, not locals, because callback runs later and needs
				// them for getTokenByBindAcc.
				account = accountEt.getText().toString().trim();
				pwd = pwdEt.getText().toString().trim();
				// checkRegisterPwd returns a message to show, or null when both values pass; when
				// a message comes back, no request is made.
				String error = EGUtil.checkRegisterPwd(mActivity, account, pwd);
				if (error != null) {
					UiUtil.showToast(mActivity, error);
					return;
				}
				UiUtil.showLoading(mActivity);
				NetWorkMgr.getInstance().bind2Account(account, EGUtil.md5(pwd), callback);
			}
		});
	}

	/**
	 * This field initializer runs when the fragment is constructed, before any click. It reads
	 * account and pwd only when the response arrives.
	 */
	private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {
		@Override
		public void onResult(int code, NetWorkMgr.NetworkResult result) {
			EGUtil.log(TAG, "bind2Account code = " + code);
			if (code == 0) {
				// On success the loading indicator stays up; only the failure branch dismisses it.
				EGLoginMgr.getInstance().setLastLoginType(LoginMgr.LOGIN_TYPE_SG);
				// 绑定成功后用账号登录，再继续egpoint支付
				getTokenByBindAcc("payBind", account, pwd);
			} else {
				UiUtil.dissmissLoading(mActivity);
				UiUtil.showToast(mActivity, StateCodeUtil.getStringByCode(mActivity, code));
			}
		}
	};
}
