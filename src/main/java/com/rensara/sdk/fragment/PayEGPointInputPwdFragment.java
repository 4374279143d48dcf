/*
 * Takes the user's password and pays with EG points. onActivityCreated shows the balance from
 * NetWorkMgr.egpoint and the price from the pay info's "egpoint" entry, then sets the listeners.
 * Pay runs two requests in order: doGetPurchaseOrderId with PAY_EGPOINT_TYPE, whose order id is
 * saved as "order_id" in the pay info, then doResumeEGPoint with that id and the MD5 of the
 * password. Success shows a toast, finishes the activity and reports code 0; any failure in either
 * step goes to handleFail.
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
import android.widget.TextView;

import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

/**
 * 余额足够：输入密码后用egpoint支付
 */
@SuppressLint("NewApi")
public class PayEGPointInputPwdFragment extends BaseFragment {
	private static final String TAG = "PayEGPointInputPwdFragment";
	private Activity mActivity;
	private View view;
	private ImageButton backBtn;
	private TextView balanceTv;
	private TextView priceTv;
	private EditText pwdEt;
	private Button payBtn;
	private String pwd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_pay_egpoint_input_pwd_fragment_layout"), null);
		backBtn = (ImageButton) getView("eg_new_pay_egpoint_back_btn");
		balanceTv = (TextView) getView("eg_new_pay_egpoint_balance_tv");
		priceTv = (TextView) getView("eg_new_pay_egpoint_price_tv");
		pwdEt = (EditText) getView("eg_new_pay_egpoint_pwd_et");
		payBtn = (Button) getView("eg_new_pay_egpoint_pay_btn");
		return view;
	}

	private View getView(String viewName) {
		return view.findViewById(RUtils.getViewId(mActivity, viewName));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Both texts are filled in before the listeners are set, and each format string receives
		// its value as stored.
		balanceTv.setText(String.format(RUtils.getString(mActivity, "eg_new_frag_pay_balance"), NetWorkMgr.egpoint));
		priceTv.setText(String.format(RUtils.getString(mActivity, "eg_new_frag_pay_price"),
				EGPayMgr.getInstance().mPayInfo.get("egpoint")));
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
		payBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// pwd is kept in a field because orderCallback reads it later, after the order id
				// comes back, and hashes it for doResumeEGPoint.
				pwd = pwdEt.getText().toString().trim();
				String error = EGUtil.checkPwd(mActivity, pwd);
				if (error != null) {
					UiUtil.showToast(mActivity, error);
					return;
				}
				// The loading indicator stays up across both requests; only the success branch of
				// payCallback or handleFail dismisses it.
				UiUtil.showLoading(mActivity);
				NetWorkMgr.getInstance().doGetPurchaseOrderId(EGPayMgr.PAY_EGPOINT_TYPE, orderCallback);
			}
		});
	}

	private NetWorkMgr.EGNetCallBack orderCallback = new NetWorkMgr.EGNetCallBack() {
		@Override
		public void onResult(int code, NetWorkMgr.NetworkResult result) {
			EGUtil.log(TAG, "egpoint order code = " + code);
			if (code == 0) {
				// The order id is saved in the shared pay info before the pay request, so mPayInfo
				// still holds it if that request fails.
				EGPayMgr.getInstance().mPayInfo.put("order_id", result.result);
				NetWorkMgr.getInstance().doResumeEGPoint(result.result, EGUtil.md5(pwd), payCallback);
			} else {
				handleFail(code);
			}
		}
	};

	private NetWorkMgr.EGNetCallBack payCallback = new NetWorkMgr.EGNetCallBack() {
		@Override
		public void onResult(int code, NetWorkMgr.NetworkResult result) {
			EGUtil.log(TAG, "egpoint pay code = " + code);
			if (code == 0) {
				UiUtil.dissmissLoading(mActivity);
				UiUtil.showToast(mActivity, RUtils.getString(mActivity, "ggpay_buy_ok"));
				mActivity.finish();
				EGPayMgr.getInstance().notifyPayFinalResult(0);
			} else {
				handleFail(code);
			}
		}
	};

	private void handleFail(int code) {
		UiUtil.dissmissLoading(mActivity);
		// Code -4 ends this screen: it shows a toast, finishes the activity, then calls
		// reaptGetTokenWitch2Show. Every other code shows StateCodeUtil's message and leaves the
		// screen open, so the user can enter the password again.
		if (code == -4) {
			UiUtil.showToast(mActivity, RUtils.getString(mActivity, "eg_new_buy_token_error_login_agin"));
			mActivity.finish();
			EGLoginMgr.getInstance().reaptGetTokenWitch2Show();
		} else {
			UiUtil.showToast(mActivity, StateCodeUtil.getStringByCode(mActivity, code));
		}
	}
}
