/*
 * Screen that binds an email address to the signed-in account. onCreateView inflates the layout
 * and finds its views by resource name, and onActivityCreated sets the listeners before calling
 * the superclass. Close reports code 3 through EGSDKMgr.notifyBindFinalResult and finishes the
 * activity. Bind checks the trimmed email, shows a loading indicator and calls
 * NetWorkMgr.doBindingEmail. On success the cached user is marked as email-bound and success is
 * reported; otherwise the message for the error code is shown.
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

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

/**
 * 绑定邮箱页面
 */
@SuppressLint("NewApi")
public class LoginBandingEmailFragment extends BaseFragment {
	private static final String TAG = "LoginBandingEmailFragment";
	private Activity mActivity;
	private View view;
	private ImageButton closeBtn;
	private EditText emailEt;
	private Button bindBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		// The layout is inflated with the base fragment's context, while getView resolves ids
		// against mActivity. getView reads the view field, so it only works after this line.
		view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_account_banding_email_fragment_layout"), null);
		closeBtn = (ImageButton) getView("eg_new_bind_email_close_btn");
		emailEt = (EditText) getView("eg_new_bind_email_et");
		bindBtn = (Button) getView("eg_new_bind_email_btn");
		return view;
	}

	private View getView(String viewName) {
		return view.findViewById(RUtils.getViewId(mActivity, viewName));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		initListeners();
		super.onActivityCreated(savedInstanceState);
	}

	private void initListeners() {
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取消绑定
				EGSDKMgr.getInstance().notifyBindFinalResult(3, null);
				mActivity.finish();
			}
		});
		bindBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bindEmail();
			}
		});
	}

	private void bindEmail() {
		String email = emailEt.getText().toString().trim();
		// checkEmail returns a message to show, or null when the address passes; when a message
		// comes back, no request is sent.
		String error = EGUtil.checkEmail(mActivity, email);
		if (error != null) {
			UiUtil.showToast(mActivity, error);
			return;
		}
		UiUtil.showLoading(mActivity);
		NetWorkMgr.getInstance().doBindingEmail(email, new NetWorkMgr.EGNetCallBack() {
			@Override
			public void onResult(int code, NetWorkMgr.NetworkResult result) {
				EGUtil.log(TAG, "doBindingEmail code = " + code);
				// The loading indicator is dismissed before the branch, so this happens for every
				// result code.
				UiUtil.dissmissLoading(mActivity);
				if (code == 0) {
					EGUserInfo user = EGSDKImpl.getInstance().getUserInfo();
					if (user != null) {
						user.emailBound = true;
					}
					UiUtil.showToast(mActivity, RUtils.getString(mActivity, "eg_new_frag_bind_email_done"));
					// The activity finishes before the final result goes out. user may be null if
					// EGSDKImpl holds no user; the result is still reported as success with that
					// null.
					mActivity.finish();
					EGSDKMgr.getInstance().notifyBindFinalResult(EGSDK.EG_CODE_SUCCESS, user);
				} else {
					UiUtil.showToast(mActivity, StateCodeUtil.getStringByCode(mActivity, code));
				}
			}
		});
	}
}
