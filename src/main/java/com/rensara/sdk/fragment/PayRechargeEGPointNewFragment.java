/*
 * Shows the recharge prompt of the payment flow: it fills two labels with the current EG point
 * balance and the price of the pending payment, then wires a back button and a recharge button.
 * The views are found by resource name through RUtils, so every looked-up name must exist in the
 * inflated layout. Back hands control to EGSDKMgr to show the payment view again. Recharge opens
 * H5PayActivity and finishes the host activity.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rensara.sdk.activity.H5PayActivity;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.RUtils;

/**
 * 余额不足：打开充值页面
 */
@SuppressLint("NewApi")
public class PayRechargeEGPointNewFragment extends BaseFragment {
	private static final String TAG = "PayRechargeEGPointNewFragment";
	private Activity mActivity;
	private View view;
	private ImageButton backBtn;
	private TextView balanceTv;
	private TextView priceTv;
	private Button rechargeBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		// context is inherited from BaseFragment. The layout is inflated with no parent, and the
		// view field must be set before the getView(String) calls below, because they search
		// inside it.
		view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_pay_recharge_egpoint_fragment_layout"), null);
		backBtn = (ImageButton) getView("eg_new_pay_recharge_back_btn");
		balanceTv = (TextView) getView("eg_new_pay_recharge_balance_tv");
		priceTv = (TextView) getView("eg_new_pay_recharge_price_tv");
		rechargeBtn = (Button) getView("eg_new_pay_recharge_btn");
		return view;
	}

	/**
	 * Overload by name, separate from Fragment.getView(). It turns the name into an id against
	 * mActivity and searches the inflated layout.
	 */
	private View getView(String viewName) {
		return view.findViewById(RUtils.getViewId(mActivity, viewName));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Each format string gets exactly one argument: the static balance from NetWorkMgr, or the
		// "egpoint" entry of the current pay info. The labels are filled here, after onCreateView
		// has found them.
		balanceTv.setText(String.format(RUtils.getString(mActivity, "eg_new_frag_pay_balance"), NetWorkMgr.egpoint));
		priceTv.setText(String.format(RUtils.getString(mActivity, "eg_new_frag_pay_price"),
				EGPayMgr.getInstance().mPayInfo.get("egpoint")));
		initListeners();
		super.onActivityCreated(savedInstanceState);
		// Runs after super.onActivityCreated, so the back button image is set last.
		setBackImage(backBtn);
	}

	private void initListeners() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EGSDKMgr.getInstance().showPayviewByBack(mActivity);
			}
		});
		rechargeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 充值成功后由充值页面重新拉取余额并显示支付界面
				mActivity.startActivity(new Intent(mActivity, H5PayActivity.class));
				// Finishing the host activity closes this fragment together with it, so back
				// cannot return here from the recharge page.
				mActivity.finish();
			}
		});
	}
}
