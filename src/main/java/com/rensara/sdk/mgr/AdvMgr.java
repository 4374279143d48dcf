/*
 * Decides whether to show an ad or an announcement page, reports a final state to a stored
 * LoadWebCallback, and opens a server-provided activity page. openAdvertise and openAnnouce first
 * read a stored review flag; when it is "yes" they show nothing and report 1. The ad path compares
 * a stored count with a server threshold and fetches ad data. It drops ad ids still dismissed
 * under a timestamp that has not yet passed, then starts AdvertiseActivity with JSON built from
 * the result. After the activity-finished checks, each path that shows nothing reports 1 through
 * notifyLoadWebFinalResult.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.rensara.event.EGEvent;
import com.rensara.sdk.activity.AdvertiseActivity;
import com.rensara.sdk.activity.AnnounceActivity;
import com.rensara.sdk.activity.HrefWebActivity;
import com.rensara.sdk.activity.PageActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.AdvInfo;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.utils.DateTimeUtils;
import com.rensara.utils.EGParserJson;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdvMgr {
	private static final String TAG = "AdvMgr";
	/**
	 * Shared by all three open methods and overwritten by each call, so notifyLoadWebFinalResult,
	 * which EGCenterPlugin.close also calls, reports only to the most recent caller.
	 */
	private EGSDK.LoadWebCallback mLoadWebCallback;
	private static AdvMgr mInstance;

	/**
	 * Creates the single instance on first use and returns the same one afterwards; there is no
	 * synchronization.
	 */
	public static AdvMgr getInstance() {
		if (mInstance == null)
			mInstance = new AdvMgr();
		return mInstance;
	}

	/**
	 * 显示广告
	 */
	public void openAdvertise(Activity ac, EGSDK.LoadWebCallback mLoadWebCallback) {
		this.mLoadWebCallback = mLoadWebCallback;
		String isAudit = EGPreference.getAdisInReview(ac);
		EGUtil.log(TAG, "isAudit = " + isAudit);
		// A review flag of "yes" skips the ad entirely and reports 1 as if the page had finished.
		if ("yes".equals(isAudit)) {
			notifyLoadWebFinalResult(1);
		} else {
			isShowAdv(ac);
		}
	}

	/**
	 * 显示公告
	 */
	public void openAnnouce(Activity ac, EGSDK.LoadWebCallback mLoadWebCallback) {
		if (UiUtil.isFinish(ac))
			return;
		this.mLoadWebCallback = mLoadWebCallback;
		String isAudit = EGPreference.getAdisInReview(ac);
		EGUtil.log(TAG, "isAudit = " + isAudit);
		if ("yes".equals(isAudit)) {
			//不显示，审核
			notifyLoadWebFinalResult(1);
		} else {
			// getAnno returns true when no "anno" entry is stored or the stored time has passed,
			// so the announcement shows; a stored time not yet reached suppresses it and reports
			// 1.
			if (getAnno(ac))
				ac.startActivity(new Intent(ac, AnnounceActivity.class));
			else {
				notifyLoadWebFinalResult(1);
			}
		}
	}

	/**
	 * 显示网页
	 */
	public void openHrefWeb(Activity ac, String url, EGSDK.LoadWebCallback mLoadWebCallback) {
		if (UiUtil.isFinish(ac))
			return;
		this.mLoadWebCallback = mLoadWebCallback;
		Intent intent = new Intent(ac, HrefWebActivity.class);
		intent.putExtra("href_url", url);
		ac.startActivity(intent);
	}

	private void isShowAdv(Activity activity) {
		if (UiUtil.isFinish(activity))
			return;
		String times = EGPreference.getAdServerTimes(activity);

		int oTimes = EGPreference.getAdCount(activity);
		// The threshold is stored as a string and parsed here; a null or non-numeric value makes
		// Integer.valueOf throw. Example: count 3 with threshold "3" fetches ad data, count 2
		// reports 1.
		if (oTimes >= Integer.valueOf(times)) {
			getAdvertiseData(activity);
		} else {
			notifyLoadWebFinalResult(1);
		}
	}

	//公告：读本地数据，如果时间过了，那么清空
	private boolean getAnno(Activity activity) {
		Map<String, String> savedAdv = EGPreference.getAdvAllKey(activity);
		if (savedAdv == null || !savedAdv.containsKey("anno"))
			return true;
		// Example: stored "anno" 1000 and current timestamp 2000 means expired, so the key is
		// removed and the announcement shows; stored 3000 keeps it hidden.
		long destTime = Long.valueOf(savedAdv.get("anno")),
				currentTime = DateTimeUtils.getCurrentYMDUnixTimestamp();
		if (destTime < currentTime) {
			EGPreference.removeAdvKey(activity, "anno");
			return true;
		} else
			return false;
	}

	/**
	 * 获取广告数据 请求接口 当数据不满足条件， 发送请求给webview
	 */

	void getAdvertiseData(final Activity activity) {
		UiUtil.showLoading(activity);
		NetWorkMgr.getInstance().getAdvertiseData(new EGCallback.AdvCallback() {
			@Override
			public void onAdvResult(int state, AdvInfo advInfo) {
				// The loading view shown before the request is dismissed first, whatever the
				// state.
				UiUtil.dissmissLoading(activity);
				// State 0 is success; any other state shows the message for that code and reports
				// 1.
				if (state == 0) {
					boolean hasAdv = isHasAdv(activity, advInfo);

					if (hasAdv) {
						EGEvent.getInstance().logEvent(activity, 58);
						String data = sentAdvData2Web(activity, advInfo);
						Intent adv = new Intent(activity, AdvertiseActivity.class);
						adv.putExtra("ad_data", data);
						activity.startActivity(adv);
					} else {
						Log.i("AdvMgr", "hasAdv==" + hasAdv);
						notifyLoadWebFinalResult(1);
					}
				} else {
					UiUtil.showToast(activity, StateCodeUtil.getStringByCode(activity, state));
					notifyLoadWebFinalResult(1);
				}
			}
		});

	}

	/**
	 * Returns false when the list is empty or every id is still dismissed. Example: ids [a, b]
	 * with only a stored under a future time gives a match list of size 1, not 2, so it returns
	 * true.
	 */
	private boolean isHasAdv(final Activity activity, AdvInfo advInfo) {
		if (advInfo == null || advInfo.getIdList() == null || advInfo.getIdList().size() == 0)
			return false;
		List<String> advlist = advInfo.getIdList();

		Map<String, String> hasAdv = EGPreference.getAdvAllKey(activity);
		if (hasAdv != null && hasAdv.size() > 0)
			if (advlist.size() > 0) {
				List<String> containResult = isSaveAdv(activity, advlist, hasAdv);
				if (containResult.size() == advlist.size())//交集
					return false;
			}
		return true;
	}

	/**
	 * Fills EGSDKMgr's shared mSaveAdvList after clearing it, so each call replaces the previous
	 * result in that same list. Matching ids whose stored time has passed are deleted from
	 * preferences and not counted.
	 */
	private List<String> isSaveAdv(final Activity activity, List<String> advLsit, Map<String, String> hasAdv) {
		Set<String> hasKeySet = hasAdv.keySet();
		if (EGSDKMgr.getInstance().mSaveAdvList == null) {
			EGSDKMgr.getInstance().mSaveAdvList = new ArrayList<String>();
		}
		EGSDKMgr.getInstance().mSaveAdvList.clear();
		for (int i = 0; i < advLsit.size(); i++) {
			if (hasKeySet.contains(advLsit.get(i))) {
				long destTime = Long.valueOf(hasAdv.get(advLsit.get(i))),
						currentTime = DateTimeUtils.getCurrentYMDUnixTimestamp();
				if (destTime < currentTime) {
					EGPreference.removeAdvKey(activity, advLsit.get(i));
				} else {
					EGSDKMgr.getInstance().mSaveAdvList.add(advLsit.get(i));
				}
			}
		}
		return EGSDKMgr.getInstance().mSaveAdvList;
	}

	private String sentAdvData2Web(Activity activity, AdvInfo advInfo) {
		// Read again here, after isSaveAdv has removed expired ids, so the JSON sent to the page
		// uses the pruned map.
		Map<String, String> hasAdv = EGPreference.getAdvAllKey(activity);
		return EGParserJson.jsonForm(advInfo, hasAdv);

	}

	public void notifyLoadWebFinalResult(int state) {
		EGUtil.log(TAG, "notifyLoadwebResult:" + state);
		if (mLoadWebCallback != null) {
			mLoadWebCallback.onLoadWebResult(state);
		}
	}

	public void openActivityPage(Map<String, Object> params) {
		final Activity activity = EGSDKImpl.getInstance().getContext();

		// Without a logged-in user this shows a toast and sends no request.
		if (!EGLoginMgr.getInstance().isLogined()) {
			UiUtil.showToast(activity, RUtils.getString(activity, "eg_string_check_no_login"));
			return;
		}
		String data = getInfo(params);
		if (data != null) {
			UiUtil.showLoading(activity);
			NetWorkMgr.getInstance().doGetPage(data, new EGCallback.ActCallBack() {
				@Override
				public void getActUrl(int state, String url) {
					UiUtil.dissmissLoading(activity);
					// Opens PageActivity only when the state is 0 and a URL came back; otherwise
					// it shows the message for the state code.
					if (state == 0 && url != null) {
						Intent intent = new Intent(activity, PageActivity.class);
						intent.putExtra("url", url);
						activity.startActivity(intent);
					} else {
						UiUtil.showToast(activity, StateCodeUtil.getStringByCode(activity, state));
					}
				}
			});
		}
	}

	/**
	 * Writes into the caller's map, replacing any existing values under these keys; uid is added
	 * only when user info exists. Returns the map serialized to JSON.
	 */
	private String getInfo(Map<String, Object> params) {
		final Activity activity = EGSDKImpl.getInstance().getContext();
		EGUserInfo mUserInfo = EGSDKImpl.getInstance().getUserInfo();
		EGSDKImpl sdkInstance = EGSDKImpl.getInstance();
		if (mUserInfo != null)
			params.put("uid", mUserInfo.longUid);
		params.put("app_id", sdkInstance.getAppId());
		params.put("client_plat", "android");
		params.put("phone_model", EGUtil.getLocalInfo());
		params.put("device_id", EGUtil.getDeviceAdid(activity));
		params.put("app_channel", sdkInstance.CHANNEL_ID);
		return EGParserJson.parseMapJSON(params);
	}
}
