/*
 * Reconciles the order ids that OneStorePayActivity saves in preferences: a lazily created single
 * instance sends every saved id to the server as JSON and deletes each id the answer maps to true.
 * Nothing is sent when no ids are saved.
 */
package com.rensara.sdk.pay.os;

import android.app.Activity;

import com.rensara.sdk.mgr.EGCallback;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGParserJson;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;

import java.util.Map;

public class OnestorePay {
	private static OnestorePay mOnestorePay;
	private final static String TAG = "OnestorePay";
	public Map<String, String> mOnePayinfo;

	public static OnestorePay getInstance() {
		if (mOnestorePay == null) {
			mOnestorePay = new OnestorePay();
		}
		return mOnestorePay;
	}

	public void checkOneOderId(final Activity activity) {
		final Map<String, String> saveHashMap = EGPreference
				.getOsOrderidAllKey(activity);
		EGUtil.log(TAG, "get save order .." + saveHashMap.size());
		if (saveHashMap.size() > 0) {

			String jsonStr = EGParserJson.jsonFromOrderId(saveHashMap);
			EGUtil.log(TAG,
					"get save order json.." + jsonStr);
			NetWorkMgr net = new NetWorkMgr();
			// Uses a new NetWorkMgr here, not the getInstance() one used elsewhere.
			net.doCheckOneOderid(jsonStr,
					new EGCallback.CheckOneOrderCallback() {
						@Override
						public void onCheckOsResult(Map<String, Boolean> map) {
							EGUtil.log(TAG, "get save order .." + map.size());
							// Ids mapped to false stay saved and are checked again on the next
							// call.
							if (map.size()!=0){
								comsumeOneOrder(map, activity);
							}
						}
					});
		}
	}

	/**
	 * Removes the orders the server marked for deletion (status "50").
	 */
	private void comsumeOneOrder(Map<String, Boolean> map, Activity activity) {
		for (String key : map.keySet()) {
			// Only true entries are removed; {a=true, b=false} removes a and keeps b.
			if (map.get(key))
				EGPreference.removeOsOrderidKey(activity, key);
		}

	}
}
