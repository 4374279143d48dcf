/*
 * Screen shown after a bind made during payment. Back returns to the payment view through
 * EGSDKMgr.showPayviewByBack, and pay continues with EGPointPay.payEGPoint using THIRDPAY_ALL_YES.
 * Views are found by resource name after inflation. Listeners are set before the superclass
 * onActivityCreated and the back image after it.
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

import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.pay.egpoint.EGPointPay;
import com.rensara.utils.RUtils;

/**
 * 支付内绑定成功，继续egpoint支付
 */
@SuppressLint("NewApi")
public class PayBandingSucceseFragment extends BaseFragment {
	private static final String TAG = "PayBandingSucceseFragment";
	private Activity mActivity;
	private View view;
	private ImageButton backBtn;
	private Button payBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_pay_banding_success_fragment_layout"), null);
		backBtn = (ImageButton) getView("eg_new_pay_banding_success_back_btn");
		payBtn = (Button) getView("eg_new_pay_banding_success_pay_btn");
		return view;
	}

	private View getView(String viewName) {
		return view.findViewById(RUtils.getViewId(mActivity, viewName));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The order is listeners, then super.onActivityCreated, then setBackImage, the same as on
		// the other back-button payment screens.
		initListeners();
		super.onActivityCreated(savedInstanceState);
		setBackImage(backBtn);
	}

	private void initListeners() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This does not finish the activity itself; it hands mActivity to
				// showPayviewByBack.
				EGSDKMgr.getInstance().showPayviewByBack(mActivity);
			}
		});
		payBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 已绑定账号：拉取余额后显示余额支付或充值界面
				EGPointPay.payEGPoint(EGPayMgr.THIRDPAY_ALL_YES);
			}
		});
	}
}
