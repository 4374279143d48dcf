/*
 * Groups the callback interfaces that the SDK's internal requests report to. Most of them pass a
 * result code together with the parsed result. The outer class holds no state and serves only as a
 * namespace.
 */
package com.rensara.sdk.mgr;

import com.rensara.sdk.bean.AdvInfo;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.bean.TokenInfo;

import java.util.Map;

/**
 * SDK内部回调，都在请求的工作线程中回调
 */
public class EGCallback {

	public interface LoginCallback {
		void onLoginResult(int code, EGUserInfo userInfo);
	}

	public interface GetTokenCallback {
		void onTokenResult(int code, TokenInfo tokenInfo);
	}

	public interface RelatTypeCallback {
		void onRelatType(int code, int relatType);
	}

	public interface AdvCallback {
		void onAdvResult(int code, AdvInfo advInfo);
	}

	public interface ActCallBack {
		void getActUrl(int code, String url);
	}

	/**
	 * order id -> 是否删除
	 */
	public interface CheckOneOrderCallback {
		void onCheckOsResult(Map<String, Boolean> orders);
	}

	/**
	 * Facebook id -> 游戏uid
	 */
	public interface GetFbCPUidCallback {
		void onGetUidResult(Map<String, String> uids);
	}
}
