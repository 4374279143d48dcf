/*
 * Lets the user choose Google billing or EG points for the pending purchase. Google finishes the
 * dialog activity and then starts EGPayMgr.payGoogle. EG points keeps the dialog open and calls
 * EGPointPay.payEGPoint with THIRDPAY_ALL_YES. Close finishes the activity and reports
 * EG_CODE_CANCEL as the final pay result. Views are found by resource name, and listeners are set
 * before the superclass onActivityCreated.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.pay.egpoint.EGPointPay;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;

/**
 * 选择支付方式：google支付或egpoint支付
 */
@SuppressLint("NewApi")
public class PayChoosePaymentFragment extends BaseFragment {
	private static final String TAG = "PayChoosePaymentFragment";
	private Activity mActivity;
	private View view;
	private ImageButton closeBtn;
	private Button gpPayBtn;
	private Button egPointPayBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_pay_choose_payment_fragment_layout"), null);
		closeBtn = (ImageButton) getView("eg_new_pay_choose_close_btn");
		gpPayBtn = (Button) getView("eg_new_pay_choose_gp_btn");
		egPointPayBtn = (Button) getView("eg_new_pay_choose_egpoint_btn");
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
		gpPayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EGUtil.log(TAG, "google pay");
				// The dialog activity finishes before Google billing starts, so that flow runs
				// without this screen.
				mActivity.finish();
				EGPayMgr.getInstance().payGoogle();
			}
		});
		egPointPayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EGUtil.log(TAG, "egpoint pay");
				// 在当前对话框中继续egpoint支付流程
				EGPointPay.payEGPoint(EGPayMgr.THIRDPAY_ALL_YES);
			}
		});
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing comes before the cancel result is reported, so whoever receives the
				// result hears of it after the screen has started closing.
				mActivity.finish();
				// 用户取消支付
				EGPayMgr.getInstance().notifyPayFinalResult(EGSDK.EG_CODE_CANCEL);
			}
		});
	}
}
