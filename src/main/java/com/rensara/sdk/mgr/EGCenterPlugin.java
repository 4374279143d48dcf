/*
 * Exposes methods marked @JavascriptInterface to JavaScript in web pages hosted by mActivity.
 * Together they handle recharge results, logout, closing the page, clipboard copy, per-ad "don't
 * show again" timestamps and banner clicks. After a successful recharge, the payment type from
 * EGSDKMgr decides what follows. For "center" the Center web view is reset and reloaded; for any
 * other type EG point prices are requested and a pay view is chosen. close finishes the page and
 * reports 1 through AdvMgr, ending the flow started there.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.rensara.event.EGEvent;
import com.rensara.sdk.activity.Center;
import com.rensara.sdk.activity.HrefWebActivity;
import com.rensara.sdk.pay.egpoint.EGPointPay;
import com.rensara.utils.DateTimeUtils;
import com.rensara.utils.EGHttpUtil;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.UiUtil;

import java.util.HashMap;
import java.util.Map;

public class EGCenterPlugin {
	private Activity mActivity;
	private static String TAG = "EGCenterPlugin";

	/**
	 * The activity is used for toasts, intents, the clipboard and finish.
	 */
	EGCenterPlugin(Activity mActivity) {
		this.mActivity = mActivity;
	}

	private boolean isCenterPayment() {
		String paymentType = EGSDKMgr.getInstance().getPaymentType();
		return "center".equals(paymentType);
	}

	/**
	 * Creates EGPayMgr's shared pay info map if absent, then stores the provider id, replacing any
	 * earlier value.
	 */
	public void setPaySDKProviderId(String providerId) {
		if (EGPayMgr.getInstance().mPayInfo == null)
			EGPayMgr.getInstance().mPayInfo = new HashMap<String, String>();
		EGPayMgr.getInstance().mPayInfo.put("PaySDK-ProviderId", providerId);
	}


	private void resultRecharge(int state) {
		// A non-zero status shows an order error toast and stops before any refresh.
		if (state != 0) {
			UiUtil.showToast(mActivity, RUtils.getString(mActivity,"eg_string_pay_err_eg_fortume_order"));
			return;
		}
		UiUtil.showToast(mActivity, RUtils.getString(mActivity, "eg_new_pay_center_plugin"));
		if (!isCenterPayment()) {
			UiUtil.showLoading(mActivity);
			NetWorkMgr.getInstance().doRequestEGPointAndPrice(new NetWorkMgr.EGNetCallBack() {
				@Override
				public void onResult(int ret, NetWorkMgr.NetworkResult netRes) {
					EGUtil.log(TAG, netRes.result);
					UiUtil.dissmissLoading(mActivity);
					// The hosting activity is finished whether or not the request succeeded,
					// before the result is handled.
					mActivity.finish();
					if (ret != 0) {
						UiUtil.showToast(mActivity, ret + RUtils.getString(mActivity, "eg_string_pay_err_eg_get_fail"));
					} else {
						// When compareEGPointPrice returns true the pay-way chooser is shown;
						// otherwise the EG-point-only view opens with the "enough" flag.
						if (EGPointPay.compareEGPointPrice()) {
							EGSDKMgr.getInstance().showChoosePayway();
						} else {
							EGPointPay.showView(EGPayMgr.THIRDPAY_EG_ONLY, EGPointPay.EGPOINT_PAY_ENOUGH);
						}
					}
				}
			});
		} else {
			//activity_center return and reload
			if (mActivity instanceof Center) {
				Center mCenter = (Center) mActivity;
				// Pops the whole web history first, so the reload starts from the first page.
				while (mCenter.canGoBack()) {
					mCenter.webViewGoBack();
				}
				mCenter.webViewReload();
			}
		}
	}

	@JavascriptInterface
	public void SuccessRecharge(int status) {
		resultRecharge(status);
	}

	//退出登录
	@JavascriptInterface
	public void logout() {
		mActivity.finish();
		EGLoginMgr.getInstance().logOut();
	}

	//返回游戏
	@JavascriptInterface
	public void cancel() {
		mActivity.finish();
	}

	@JavascriptInterface
	public String getToken() {
		return EGLoginMgr.getInstance().mUserInfo.token;
	}

	//粘贴板内容
	@JavascriptInterface
	public void toCopy(String content) {
		ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard gets the trimmed text, while the toast shows the content as passed.
		cm.setText(content.trim());
		UiUtil.showToast(mActivity, content + " " + RUtils.getString(mActivity, "eg_ucenter_tocope_success"));
	}

	@JavascriptInterface
	public void close(String type) {
		Log.i(TAG, "type = " + type);
		mActivity.finish();
		AdvMgr.getInstance().notifyLoadWebFinalResult(1);
	}

	@JavascriptInterface
	public void noMoreShow(String advId, boolean isClose) {
		// true logs event 60 and stores the current timestamp under the ad id, which AdvMgr later
		// reads as that id's suppression time; false deletes the entry.
		if (isClose) {
			EGEvent.getInstance().logEvent(mActivity, 60);
			String cuTime = String.valueOf(DateTimeUtils.getCurrentUnixTimestamp());
			EGPreference.setAdvId(mActivity, advId, cuTime);
		} else {
			EGPreference.removeAdvKey(mActivity, advId);
		}
	}

	@JavascriptInterface
	public void clickBanner(String browserType, String url) {
		EGEvent.getInstance().logEvent(mActivity, 59);
		String destUrl = getSkipUrl(url);
		// Only "self" opens the in-app HrefWebActivity; any other value opens a browser chooser.
		if (browserType.equals("self")) {
			skipSelfWeb(destUrl);
		} else {
			skipBrowse(destUrl);
		}
	}

	private void skipBrowse(String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		mActivity.startActivity(Intent.createChooser(intent, RUtils.getString(mActivity, "eg_new_choose_browse")));
	}

	private void skipSelfWeb(String url) {
		Intent newWebIntent = new Intent(mActivity, HrefWebActivity.class);
		newWebIntent.putExtra("href_url", url);
		mActivity.startActivity(newWebIntent);
	}

	/**
	 * Keeps only query keys of the banner URL that EGUtil.getWebUrl also returns, taking their
	 * values from getWebUrl. Example: "page?uid=&foo=1" keeps uid with getWebUrl's value and drops
	 * foo, then rebuilds from "page".
	 */
	private String getSkipUrl(String url) {
		Map<String, String> params = EGUtil.getKeyByUrl(url);
		HashMap loadWebUrl = EGUtil.getWebUrl("yes", mActivity);
		Map lastParam = new HashMap();

		for (String key : params.keySet()) {
			if (loadWebUrl.containsKey(key)) {
				lastParam.put(key, loadWebUrl.get(key));
			}
		}
		return EGHttpUtil.pingGetUrl(url.split("[?]")[0], lastParam);
	}

	public interface RechargeCallBack {
		public void onRechargeResult(int state);
	}
}
