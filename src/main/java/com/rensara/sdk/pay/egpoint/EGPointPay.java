/*
 * Chooses and opens the payment screen for paying with the account's point balance. payEGPoint
 * sends an unbound user to the binding screen. A bound user goes through payForEGAcc, which
 * fetches the balance and price and then lets showViewByType pick the recharge or pay screen.
 * showView sends every choice either to a dialog fragment in NewMainDialogActivity (type "yes") or
 * to an EGSDKMgr method. The price comparison reads EGPayMgr's mPayInfo and the static
 * NetWorkMgr.egpoint, and in this flow it runs only after the balance request returns status 0.
 */
package com.rensara.sdk.pay.egpoint;

import android.app.Activity;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.math.BigDecimal;
import java.util.Map;

public class EGPointPay {
	public static final int EGPOINT_PAY_ENOUGH = 1;  //餘額足夠
	private static final int EGPOINT_PAY_RECHAGE = 2;  //充值
	private static final int EGPOINT_PAY_BANDING = 3;  //綁定
	public static final int EGPOINT_PAY_BANDING_SUCCES = 4;  //綁定成功處理
	private static final String TAG = "EGPointPay";
	
	/**
	 * A null user info counts as not bound, so payEGPoint shows the binding screen instead of
	 * fetching the balance.
	 */
	private static boolean isCanPayEGPoint(){
		EGUserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
		if (userInfo != null && userInfo.isBindAcc()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Only the exact string "yes" selects the fragment path; any other value, including null,
	 * selects the activity path because the comparison is made on the literal.
	 */
	public static void payEGPoint(final String type /*是否启用Fragment*/){
		if (isCanPayEGPoint()) {
			payForEGAcc(type);
		} else {
			showView(type, EGPOINT_PAY_BANDING);
		}
	}
	
	/**
	 * The loading view is dismissed first in the callback for every status. Only status 0 leads to
	 * a screen: a token error shows a toast and asks for a new login, and any other status shows
	 * the code's message and stops there.
	 */
	private static void payForEGAcc( final String type){
		final Activity context = EGSDKImpl.getInstance().getContext();
		
		//拉取egpoint余额
		UiUtil.showLoading(context);
		
		NetWorkMgr.getInstance().doRequestEGPointAndPrice(new NetWorkMgr.EGNetCallBack() {
			@Override
			public void onResult(int status, NetWorkMgr.NetworkResult networkResult) {
				UiUtil.dissmissLoading(context);
				switch (status) {
					case StateCodeUtil.ACCESS_TOKEN_ERROR:
						UiUtil.showToast(context, RUtils.getString(context, "eg_new_buy_token_error_login_agin"));
						EGLoginMgr.getInstance().reaptGetTokenWitch2Show();
						break;
					case 0:
						showViewByType( type);	
						break;
					default:
						UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, status));
				}
			}
		});
	}
	
	private static void showViewByType(String type/*是否用fragmen*/){
		if (compareEGPointPrice()) {
			showView(type, EGPOINT_PAY_RECHAGE);
		} else {
			showView(type, EGPOINT_PAY_ENOUGH);
		}
	}
	
	/**
	 * The result is true when the balance falls short, which showViewByType turns into the
	 * recharge screen. For example, a need of 1250 against a balance of 1000 gives true, while
	 * equal amounts give false and open the pay screen.
	 */
	public static boolean compareEGPointPrice(){
		boolean isEnough =  true;
		Map<String, String> payInfo = EGPayMgr.getInstance().mPayInfo;
		BigDecimal eGPointCount = new BigDecimal(payInfo.get("server_price"));
		// Price is scaled by 100 in decimal and truncated, e.g. server_price "12.5" gives 1250 and
		// "0.29" gives 29. That value is also written back to payInfo as "egpoint". A missing or
		// non-numeric price throws here.
		int intEGPointCount = eGPointCount.multiply(new BigDecimal(100)).intValue();
		payInfo.put("egpoint", intEGPointCount + "");
		
		int payNeed = intEGPointCount;
		int payHave = Integer.valueOf(NetWorkMgr.egpoint);
		//如果余额小于购买所需的EGPoint,显示余额充值
		if (payNeed > payHave) {
			isEnough = true;
		} else {
			isEnough = false;
		}
		
		return isEnough;
	}

	public static void showView(String type, int showType){
		if (("yes").equals(type)) {
			showViewFragment(showType);
		} else {
			showViewActivity(showType);
		}
	}

	/**
	 * Relies on NewMainDialogActivity.getInstance() returning a live instance. An unknown showType
	 * opens nothing.
	 */
	private static void showViewFragment(int showType){
		NewMainDialogActivity newMainActivity = NewMainDialogActivity.getInstance();
		switch (showType) {
			case EGPOINT_PAY_ENOUGH:
				newMainActivity.createFragmentForDialog("EGPointEnoughPay");
				break;
			case EGPOINT_PAY_RECHAGE:
				newMainActivity.createFragmentForDialog("Recharge");
				break;
			case EGPOINT_PAY_BANDING:
				newMainActivity.createFragmentForDialog("PayBanding");
				break;
			case EGPOINT_PAY_BANDING_SUCCES:
				newMainActivity.createFragmentForDialog("BandingSuccess");
				break;
			default:
				break;
		}
	}

	/**
	 * BANDING_SUCCES opens no screen here; it restarts the balance fetch with type "yes", so the
	 * next screen opens as a fragment.
	 */
	private static void showViewActivity(int showType){
		switch (showType) {
			case EGPOINT_PAY_ENOUGH:
				EGSDKMgr.getInstance().showEGPointEnoughPayway();
				break;
			case EGPOINT_PAY_RECHAGE:
				EGSDKMgr.getInstance().showRechargePayway();
				break;
			case EGPOINT_PAY_BANDING:
				EGSDKMgr.getInstance().showBandingPayway();
				break;
			case EGPOINT_PAY_BANDING_SUCCES:
				payForEGAcc("yes");
				break;
			default:
				break;
		}
	}
	
}
