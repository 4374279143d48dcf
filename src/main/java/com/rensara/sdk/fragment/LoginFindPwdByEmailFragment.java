/*
 * Screen that requests a password reset by account name and email. Views are found by resource
 * name after inflation. In onActivityCreated the listeners are set before the superclass call and
 * the back image after it. Back returns to the previous NewMainDialogActivity screen. Send checks
 * both trimmed fields, shows a loading indicator and calls NetWorkMgr.doChgPwdByEmail. On success
 * it shows a confirmation and goes back; otherwise it shows the message for the error code.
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

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

/**
 * 通过邮箱找回密码
 */
@SuppressLint("NewApi")
public class LoginFindPwdByEmailFragment extends BaseFragment {
	private static final String TAG = "LoginFindPwdByEmailFragment";
	private Activity mActivity;
	private View view;
	private ImageButton backBtn;
	private EditText accountEt;
	private EditText emailEt;
	private Button sendBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_account_find_pwd_email_fragment_layout"), null);
		backBtn = (ImageButton) getView("eg_new_find_pwd_back_btn");
		accountEt = (EditText) getView("eg_new_find_pwd_account_et");
		emailEt = (EditText) getView("eg_new_find_pwd_email_et");
		sendBtn = (Button) getView("eg_new_find_pwd_send_btn");
		return view;
	}

	private View getView(String viewName) {
		return view.findViewById(RUtils.getViewId(mActivity, viewName));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		initListeners();
		super.onActivityCreated(savedInstanceState);
		// setBackImage is called after super.onActivityCreated, while the listeners are set before
		// it.
		setBackImage(backBtn);
	}

	private void initListeners() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewMainDialogActivity.getInstance().goBack();
			}
		});
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findPwd();
			}
		});
	}

	private void findPwd() {
		String account = accountEt.getText().toString().trim();
		String email = emailEt.getText().toString().trim();
		// The check returns a message to show, or null when both fields pass; when a message comes
		// back, nothing is sent.
		String error = EGUtil.checkFindPwdAccEmail(mActivity, account, email);
		if (error != null) {
			UiUtil.showToast(mActivity, error);
			return;
		}
		UiUtil.showLoading(mActivity);
		NetWorkMgr.getInstance().doChgPwdByEmail(account, email, new NetWorkMgr.EGNetCallBack() {
			@Override
			public void onResult(int code, NetWorkMgr.NetworkResult result) {
				EGUtil.log(TAG, "doChgPwdByEmail code = " + code);
				// The loading indicator is dismissed on every result, before success and failure
				// are told apart.
				UiUtil.dissmissLoading(mActivity);
				if (code == 0) {
					UiUtil.showToast(mActivity, RUtils.getString(mActivity, "eg_new_frag_find_pwd_sent"));
					// Going back is posted with runOnUiThread, so it runs on the UI thread no
					// matter which thread delivers this callback. The toast and dismiss calls
					// above are not posted this way.
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							NewMainDialogActivity.getInstance().goBack();
						}
					});
				} else {
					// Every non-zero code, negative ones included, is turned into display text by
					// StateCodeUtil.
					UiUtil.showToast(mActivity, StateCodeUtil.getStringByCode(mActivity, code));
				}
			}
		});
	}
}
