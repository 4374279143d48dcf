/*
 * Screen that binds the current session to a new account name and password. The bind button
 * validates input, shows loading and calls bind2Account. On success it logs an event, sets the
 * last login type and enters the inherited getTokenByBindAcc path with page "bind". On
 * ACCESS_TOKEN_ERROR it gets a device token, saves it and resends the same bind through the same
 * callback. The close button either cancels a game-started bind or returns the dialog to the
 * "Related" screen.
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
import android.widget.ImageView;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.bean.TokenInfo;
import com.rensara.sdk.mgr.EGCallback;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.LoginMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

/**
 * 登陆绑定页面
 * 
 */
@SuppressLint("NewApi")
public class LoginBandingEGAccountFragment extends BaseFragment {

	private static String TAG = "LoginBandingEGAccountFragment";
	private View view;
	private Button bandingBtn;
	private EditText pwdEt;
	private EditText accountEt;
	private Activity mActivity;
	private ImageView closeBtn;
	private String pwd;
	private String account;
	private int count = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mActivity is captured before any lookup because getView resolves ids through it.
		// Inflation uses the context cached in the base onCreate.
		mActivity = getActivity();
		view = View.inflate(context,
				RUtils.getLayoutId(context, "eg_new_account_banding_eg_fragment_layout"), null);
		bandingBtn = (Button) getView("eg_new_pay_reg_or_banding_btn");
		pwdEt = (EditText) getView("eg_new_pay_reg_banding_input_pwd_et");
		accountEt = (EditText) getView("eg_new_pay_reg_banding_account_et");
		closeBtn = (ImageView) getView("eg_new_bind_eg_close_btn");

		return view;
	}

	/**
	 * Resolves a view by resource name, so it works only after view has been inflated above.
	 */
	private View getView(String viewName) {
		return view.findViewById(RUtils.getViewId(mActivity, viewName));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Listeners are attached here because onCreateView has already assigned every view field
		// by this point.
		initListeners();
	}

	private void initListeners() {
		EGUtil.log(TAG, "initListeners...");
		bandingBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Input is kept in fields so the async bind callback and its retry can reuse it.
				// checkRegisterPwd returns null when valid, otherwise a message shown as a toast.
				pwd = pwdEt.getText().toString();
				account = accountEt.getText().toString();
				String error = EGUtil.checkRegisterPwd(context, account, pwd);
				if (error != null) {
					UiUtil.showToast(context, error);
					return;
				}
				UiUtil.showLoading(context);
				NetWorkMgr.getInstance().bind2Account(account, EGUtil.md5(pwd), callback);
			}
		});

		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A bind started by the game reports cancel with null data and closes the
				// activity. Otherwise the dialog switches back to the "Related" screen.
				if (EGLoginMgr.getInstance().isGameBindEG) {
					EGSDKMgr.getInstance().notifyBindFinalResult(
							EGSDK.EG_CODE_CANCEL, null);
					mActivity.finish();
				}else {
					NewMainDialogActivity.getInstance().createFragmentForDialog("Related");
				}
			}
		});
	}

	/**
	 * Held in a field so the device-token retry below can pass this same instance to bind2Account
	 * again.
	 */
	private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {

		@Override
		public void onResult(int code, NetWorkMgr.NetworkResult result) {
			if (code == 0) {
				// Passes event ids 64 and 62, then marks the login type as SG before the token and
				// user-info chain.
				egEvent.EventBindBySdkOrGame(context, 64, 62);
				EGLoginMgr.getInstance().setLastLoginType(LoginMgr.LOGIN_TYPE_SG);
				getTokenByBindAcc("bind", account, pwd);
			}else if (code == StateCodeUtil.ACCESS_TOKEN_ERROR) {
				// 获取设备token后重新绑定
				NetWorkMgr.getInstance().getTokenDevice(
						new EGCallback.GetTokenCallback() {

							@Override
							public void onTokenResult(int code,
													  TokenInfo tokenInfo) {

								// Only a successful device token leads to a second bind attempt.
								// Any other code hides loading and shows the mapped error text.
								if (code == 0) {
									LoginMgr.getInstance().saveTokenInfo(tokenInfo, context);
									EGUtil.log(TAG, "uid = " + tokenInfo.getUid());
									NetWorkMgr.getInstance().bind2Account(
											account, EGUtil.md5(pwd),
											callback);
								} else {
									UiUtil.dissmissLoading(context);
									UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
								}
							}
						});
			} else {
				UiUtil.dissmissLoading(context);
				UiUtil.showToast(
						context,
						StateCodeUtil
								.getStringByCode(context, code));
			}

		}
	};

}
