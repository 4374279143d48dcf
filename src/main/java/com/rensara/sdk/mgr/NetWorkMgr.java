/*
 * Builds signed requests to the SDK backend for login, account linking, email, purchases, ads and
 * config, and sends them over HTTP. Each request method fills a HashMap from the current EGSDKImpl
 * user, the LoginMgr token or EGPayMgr pay info. It then adds a sign entry computed by
 * EGUtil.getRsaSign over the entries already present. After that it either hands off to
 * doReqForEGNetCall or doReqEGTokenCall, or posts directly inside its own EGTurAsyncTask job.
 * Replies go through EGParserJson, and some results are written back into shared state:
 * LoginMgr.mTokenInfo, EGLoginMgr.mUserInfo, EGPayMgr.mPurchase and LoginMgr's linked-account
 * fields. Third-party login and linking first sign in through Fb or Gp, and only then call the
 * backend.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.util.Log;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.ActInfo;
import com.rensara.sdk.bean.AdvInfo;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.bean.TokenInfo;
import com.rensara.sdk.mgr.EGCallback.ActCallBack;
import com.rensara.sdk.mgr.EGCallback.AdvCallback;
import com.rensara.sdk.mgr.EGCallback.CheckOneOrderCallback;
import com.rensara.sdk.mgr.EGCallback.GetFbCPUidCallback;
import com.rensara.sdk.mgr.EGCallback.GetTokenCallback;
import com.rensara.sdk.mgr.EGCallback.LoginCallback;
import com.rensara.sdk.mgr.EGCallback.RelatTypeCallback;
import com.rensara.sdk.mgr.EGPayMgr.PurchaseCallback;
import com.rensara.sdk.pay.gp.Purchase;
import com.rensara.sdk.pay.os.OnestorePay;
import com.rensara.sdk.third.facebook.Fb;
import com.rensara.sdk.third.facebook.Fb.FbUserInfo;
import com.rensara.sdk.third.google.Gp;
import com.rensara.sdk.third.google.Gp.GpUserInfo;
import com.rensara.utils.EGFileUtils;
import com.rensara.utils.EGHttpUtil;
import com.rensara.utils.EGHttpUtil.Method;
import com.rensara.utils.EGParserJson;
import com.rensara.utils.EGTurAsyncTask;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton reached through getInstance; all its fields are static, so every request works from
 * its arguments and the shared managers.
 */
public class NetWorkMgr {
	private static String TAG = NetWorkMgr.class.getSimpleName();
	private static NetWorkMgr mInstance;

	public static String egpoint = "-100";

	/**
	 * Receives the parsed code and the full NetworkResult. The third-party linking failures call
	 * onResult(2, null), so implementations must cope with a null result.
	 */
	public interface EGNetCallBack {
		void onResult(int code, NetworkResult result);
	}

	/**
	 * Mutable holder for a status code and a message. A new instance starts as NO_NETWORK with a
	 * null result, so a holder that was never filled reads as a network failure.
	 */
	public static class NetworkResult {
		public int code = StateCodeUtil.NO_NETWORK;

		public String result;

		/**
		 * Resets both fields to the no-network state, taking its text from the first reasons
		 * entry.
		 */
		public void networkErr() {
			code = StateCodeUtil.NO_NETWORK;
			result = reasons[0];
		}

		/**
		 * Marks a server failure, using the second reasons entry as the message.
		 */
		public void serverErr() {
			code = StateCodeUtil.SERVER_ERROR;
			result = reasons[1];
		}
	}

	/**
	 * Order matters: networkErr reads entry 0 and serverErr reads entry 1.
	 */
	private static String[] reasons = { "please check your network",
			"server is error" };

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static NetWorkMgr getInstance() {
		if (mInstance == null)
			mInstance = new NetWorkMgr();
		return mInstance;
	}

	/**
	 * Shared transport for most endpoints. GET builds the URL from params with pingGetUrl and
	 * parses with parserGetResult; POST sends the map and parses with parserPostJson. Any other
	 * Method leaves result null, and then no callback is made. The same happens when the parser
	 * returns null or callback is null.
	 */
	public void doReqForEGNetCall(final Method method, final String url, final Map<String, String> params,
                                  final EGNetCallBack callback) {

		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				NetworkResult result = null;
				String resp = null;

				// The whole map, including the sign entry, is encoded into the query string on
				// this path.
				if (method == Method.GET) {
					String pingGetUrl = EGHttpUtil.pingGetUrl(url,
							params);
					resp = EGHttpUtil.doGet(pingGetUrl);
					result = EGParserJson.parserGetResult(resp);
				} else if (method == Method.POST) {
					resp = EGHttpUtil.doPost(url, params);
					result = EGParserJson.parserPostJson(resp);
				}

				// Logs the raw response, even when it is null, before any callback runs.
				EGUtil.log(TAG, "doReqForEGNetCall " +url+ " "+ resp);

				if (callback != null && result != null) {
					callback.onResult(result.code, result);
				}
			}
		});
	}

	/**
	 * Posts a login or registration request and parses the reply as a TokenInfo. If the parse
	 * gives null, neither the stored token nor the callback is touched.
	 */
	private void doReqEGTokenCall(final String url,
			final Map<String, String> params, final GetTokenCallback callback) {
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				String resp = EGHttpUtil.doPost(url, params);
				EGUtil.log(TAG, "token..." + url);

				TokenInfo tokenInfo = EGParserJson.parseTokenJson(resp);
				if (tokenInfo != null) {
					// Code 0 stores the new token. Any other code sets LoginMgr.mTokenInfo to
					// null, so a failed login also drops a token stored earlier.
					LoginMgr.getInstance().mTokenInfo = tokenInfo.getCode() == 0 ? tokenInfo
							: null;

					if (callback != null) {
						callback.onTokenResult(tokenInfo.getCode(), tokenInfo);
					}
				}
			}
		});
	}

	/**
	 * Reads goods_id from EGPayMgr.mPayInfo, so that map must be set before this call or the get
	 * throws. The value is sent under the key good_id. uid and access_token are added only when a
	 * user is logged in.
	 */
	public void doRequestEGPointAndPrice(EGNetCallBack back) {
		EGUtil.log(TAG, "doRequestEGPointAndPrice.........");

		Map<String, String> payInfo = EGPayMgr.getInstance().mPayInfo;
		Map<String, String> paramsMap = new HashMap<String, String>();

		EGUserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
		if (userInfo != null) {
			paramsMap.put("uid", userInfo.longUid);
			paramsMap.put("access_token", userInfo.token);
		}

		paramsMap.put("good_id", payInfo.get("goods_id"));

		// The signature covers only the entries put so far, and sign itself is added afterwards.
		// Any parameter that should be covered has to be put before this call.
		String sign = EGUtil.getRsaSign(paramsMap);
		paramsMap.put("sign", sign);

		String url = "https://api.gamesdk.example/pout/eg_pur/pre_data";
		NetWorkMgr.getInstance().doReqForEGNetCall(Method.GET, url,
				paramsMap, back);
	}

	/**
	 * Creates an order on the server by POST. orderType is passed through unchanged and
	 * goods_count is always 1. Role, goods, server, description and notify URL come from
	 * EGPayMgr.mPayInfo, so its keys must be filled first; a missing key puts a null value into
	 * the map.
	 */
	public void doGetPurchaseOrderId(final String orderType, EGNetCallBack back) {
		EGUtil.log(TAG, "doGetPurchaseOrderId ......");

		EGUserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();

		Map<String, String> payInfo = EGPayMgr.getInstance().mPayInfo;

		Map<String, String> paramsMap = new HashMap<String, String>();
		if (userInfo != null) {
			paramsMap.put("uid", userInfo.longUid);
			paramsMap.put("cp_uid", userInfo.uid);
			paramsMap.put("access_token", userInfo.token);
		}

		// Unlike most requests here, the device id comes from EGUtil.getDeviceAdid rather than
		// handleParamsDeviceId.
		paramsMap.put("device_id",
				EGUtil.getDeviceAdid(EGSDKImpl.getInstance().getContext()));
		paramsMap.put("order_type", orderType);

		paramsMap.put("role_id", payInfo.get("role_id"));
		paramsMap.put("goods_id", payInfo.get("goods_id"));
		paramsMap.put("goods_count", "1");


		paramsMap.put("app_id", EGSDKImpl.getInstance().getAppId());
		// This endpoint takes the channel under app_platform_id; other requests in this class use
		// platform_id or app_channel.
		paramsMap.put("app_platform_id", EGSDKImpl.getInstance().CHANNEL_ID);
		paramsMap.put("os", "android ");
		paramsMap.put("phone_model", EGUtil.getLocalInfo());
		paramsMap.put("pay_description", payInfo.get("pay_description"));

		paramsMap.put("server_id", payInfo.get("server_id"));
		paramsMap.put("notify_cp_url", payInfo.get("notify_cp_url"));

		String sign = EGUtil.getRsaSign(paramsMap);

		paramsMap.put("sign", sign);

		String url = "https://api.gamesdk.example/pout/pur_od/create";
		NetWorkMgr.getInstance().doReqForEGNetCall(Method.POST, url,
				paramsMap, back);
	}

	// resume egpoint
	public void doResumeEGPoint(String orderId, String password,
			EGNetCallBack back) {
		// Pays for an existing order with the caller's order id and password, plus the user's uid
		// and token. It does not read EGPayMgr.mPayInfo, so the caller supplies every
		// order-specific value.
		EGUtil.log(TAG, "doResumeEGPoint ...... orderId = " + orderId);
		EGUserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
		Map<String, String> paramsMap = new HashMap<String, String>();
		if (userInfo != null) {
			paramsMap.put("uid", userInfo.longUid);
			paramsMap.put("access_token", userInfo.token);
		}

		paramsMap.put("device_id",
				EGUtil.getDeviceAdid(EGSDKImpl.getInstance().getContext()));
		paramsMap.put("order_id", orderId);
		paramsMap.put("password", password);

		paramsMap.put("app_id", EGSDKImpl.getInstance().getAppId());
		paramsMap.put("platform_id", EGSDKImpl.getInstance().CHANNEL_ID);
		String sign = EGUtil.getRsaSign(paramsMap);
		paramsMap.put("sign", sign);

		String pur_url = "https://api.gamesdk.example/pout/pur_od/eg_pay";
		NetWorkMgr.getInstance().doReqForEGNetCall(Method.POST,
				pur_url, paramsMap, back);
	}

	/**
	 * access_token here is LoginMgr.mTokenInfo.getId() rather than EGUserInfo.token. With no
	 * stored token, the reset request goes out with only username, email, device id and sign.
	 */
	public void doChgPwdByEmail(String accountStr, String email,
			EGNetCallBack back) {
		EGUtil.log(TAG, "doChgPwdByEmail account = " + accountStr
				+ " email=" + email);
		String url = "https://api.gamesdk.example/uout/email/resetpw";

		Map<String, String> map = new HashMap<String, String>();

		map.put("username", accountStr);
		map.put("email", email);
		TokenInfo tokenInfo = LoginMgr.getInstance().mTokenInfo;
		if (tokenInfo != null) {
			map.put("access_token", tokenInfo.getId());
		}

		// Adds device_id only when LoginMgr has one. It is called before signing so the id is
		// covered.
		handleParamsDeviceId(map);
		String sign = EGUtil.getRsaSign(map);
		map.put("sign", sign);

		doReqForEGNetCall(Method.POST, url, map, back);
	}

	/**
	 * Package-private. Asks, by signed GET, for the email bound to the current user.
	 */
	void doGetBindEmail(EGNetCallBack back) {
		EGUtil.log(TAG, "doGetBindEmail .....");
		EGUserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
		Map<String, String> paramsMap = new HashMap<String, String>();
		if (userInfo != null) {
			paramsMap.put("uid", userInfo.longUid);
			paramsMap.put("access_token", userInfo.token);
		}
		handleParamsDeviceId(paramsMap);
		String sign = EGUtil.getRsaSign(paramsMap);
		paramsMap.put("sign", sign);

		String url = "https://api.gamesdk.example/uout/email/get";
		NetWorkMgr.getInstance().doReqForEGNetCall(Method.GET, url,
				paramsMap, back);
	}

	/**
	 * Binds the given email to the current user by signed POST; without a logged-in user, only
	 * email, device id and sign are sent.
	 */
	public void doBindingEmail(String email, EGNetCallBack back) {
		EGUtil.log(TAG, "doBindingEmail .....");
		EGUserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
		Map<String, String> paramsMap = new HashMap<String, String>();
		if (userInfo != null) {
			paramsMap.put("uid", userInfo.longUid);
			paramsMap.put("access_token", userInfo.token);
		}
		paramsMap.put("email", email);
		handleParamsDeviceId(paramsMap);
		String sign = EGUtil.getRsaSign(paramsMap);
		paramsMap.put("sign", sign);

		String url = "https://api.gamesdk.example/uout/email/bind";
		NetWorkMgr.getInstance().doReqForEGNetCall(Method.POST, url,
				paramsMap, back);
	}

	// Runs synchronously on the calling thread
	public boolean handleGGPayByServer(Purchase purchase, Activity mContext) {
		// Sends the purchase's original JSON and signature to the server for checking, and blocks
		// until the POST returns. The caller therefore has to run it off the UI thread, where
		// Android rejects network calls. The boolean comes from EGParserJson.parserGGJson, which
		// also receives the activity.
		EGUserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("signed_data", purchase.getOriginalJson());
		paramsMap.put("google_signature", purchase.getSignature());

		paramsMap.put("app_id", EGSDKImpl.getInstance().getAppId());
		if (userInfo != null) {
			paramsMap.put("uid", userInfo.longUid);
			paramsMap.put("access_token", userInfo.token);
		}
		handleParamsDeviceId(paramsMap);

		paramsMap.put("platform_id", EGSDKImpl.getInstance().CHANNEL_ID);
		String sign = EGUtil.getRsaSign(paramsMap);
		paramsMap.put("sign", sign);

		String url = "https://api.gamesdk.example/pout/pur_od/google_pur";
		String resp = EGHttpUtil.doPost(url, paramsMap);
		EGUtil.log(TAG, "handleGGPayByServer .... "
				+ url + "---->" + resp);

		return EGParserJson.parserGGJson(resp, mContext);
	}

	public void doGetSyncCfg(final String channelId, final String deviceId,
			final String appid, final Activity context) {

		// Fetches the synced config by signed POST with version fixed at 1. The raw JSON and
		// activity go to parserSyncCfg, and nothing is returned, so any effect comes from that
		// parser.
		EGTurAsyncTask.runAsyncParallel(new Runnable() {

			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("app_id", appid);
				params.put("platform_id", channelId);
				params.put("version", "1");
				params.put("os", "android");
				params.put("device_id", deviceId);
				String sign = EGUtil.getRsaSign(params);
				params.put("sign", sign);

				String getKeyUrl = "https://api.gamesdk.example/uout/param/confirm";
				String json = EGHttpUtil.doPost(getKeyUrl, params);
				EGUtil.log(TAG, "syncCfg " + getKeyUrl + " "+ json);
				EGParserJson.parserSyncCfg(json, context);
			}
		});
	}

	public void doGetGoogleKey(final String channelId, final String deviceId,
			final String appId, final Activity context) {

		// Fetches the app's key by signed GET and hands the JSON and activity to
		// parserGoogleKeyJson. Like doGetSyncCfg, it reports nothing back to the caller.
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("platform_id", channelId);
				params.put("device_id", deviceId);
				params.put("app_id", appId);
				String sign = EGUtil.getRsaSign(params);
				params.put("sign", sign);

				String url = "https://api.gamesdk.example/pout/google_key/get";
				String pingGetUrl = EGHttpUtil.pingGetUrl(url, params);
				String json = EGHttpUtil.doGet(pingGetUrl);
				EGUtil.log(TAG, "syncGetKey " + pingGetUrl + " GoogleKey json " + json);
				EGParserJson.parserGoogleKeyJson(json, context);
			}
		});
	}

	public void getOnestoreGoods(final String goods_id,
			final PurchaseCallback callback) {
		EGUtil.log(TAG, "getOnestoreGoods .....");

		// Looks up one goods id by signed GET. Only goods_id and sign are sent; no user or device
		// fields.
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("good_id", goods_id);
				String sign = EGUtil.getRsaSign(params);
				params.put("sign", sign);

				String url = "https://api.gamesdk.example/pout/one_store/good";
				String pingGetUrl = EGHttpUtil.pingGetUrl(url, params);
				String json = EGHttpUtil.doGet(pingGetUrl);

				EGUtil.log(TAG, "get1storeGoods " + url + " "+ json);

				EGPayMgr.Purchase purchase = EGParserJson.parserPurchaseJson(json);

				// Code 0 means success, the same convention as the token and user-info paths. Any
				// other code clears EGPayMgr.mPurchase, but the callback still gets the purchase
				// and its code either way.
				EGPayMgr.getInstance().mPurchase = purchase.code == 0 ? purchase
						: null;

				if (callback != null) {
					callback.onPurchaseResult(purchase.code, purchase);
				}
			}
		});
	}

	// just for onestore
	public void handleOSPayByEG(EGNetCallBack back) {
		// Reports a finished OnestorePay payment. order_id comes from EGPayMgr.mPayInfo, and txid
		// and receipt come from OnestorePay.mOnePayinfo, so both maps must hold this payment's
		// data before the call. The app id goes under appid here, not app_id.
		EGUtil.log(TAG, "handleOSPayByEG .....");

		Map<String, String> pay_info = EGPayMgr.getInstance().mPayInfo;
		Map<String, String> onestore_pay_info = OnestorePay.getInstance().mOnePayinfo;
		Map<String, String> map = new HashMap<String, String>();
		map.put("order_id", pay_info.get("order_id"));
		map.put("txid", onestore_pay_info.get("txid"));
		map.put("digital_receipt", onestore_pay_info.get("receipt"));
		map.put("one_store_appid", EGSDKImpl.getInstance().OS_APPID);
		map.put("appid", EGSDKImpl.getInstance().getAppId());
		String sign = EGUtil.getRsaSign(map);
		map.put("sign", sign);

		String paySucUrl = "https://api.gamesdk.example/pout/one_store";
		doReqForEGNetCall(Method.POST, paySucUrl, map, back);
	}

	/**
	 * Package-private. Fetches ad data for this app and channel and passes AdvInfo's code and the
	 * object to the callback. It writes no shared state.
	 */
	void getAdvertiseData(final AdvCallback callback) {
		EGUtil.log(TAG, "getAdvertiseData......");
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				EGSDKImpl sdk = EGSDKImpl.getInstance();

				Map<String, String> params = new HashMap<String, String>();
				params.put("app_id", sdk.getAppId());
				params.put("app_channel", sdk.CHANNEL_ID);
				params.put("client_plat", "android");
				String sign = EGUtil.getRsaSign(params);
				params.put("sign", sign);

				String getAdtUrl = "https://api.gamesdk.example/uout/ad/get";
				String pingGetUrl = EGHttpUtil.pingGetUrl(getAdtUrl,
						params);
				String json = EGHttpUtil.doGet(pingGetUrl);
				EGUtil.log(TAG, getAdtUrl + " " + json);

				AdvInfo advInfo = EGParserJson.parseAdvJson(json);
				if (callback != null) {
					callback.onAdvResult(advInfo.getCode(), advInfo);
				}
			}
		});
	}
	
	/**
	 * Package-private. Posts the caller's JSON string as a single params field, with the user
	 * token when logged in. The parsed ActInfo's code and url are then passed to getActUrl.
	 */
	void doGetPage(final String jsonString, final ActCallBack callBack) {
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();

				params.put("params", jsonString);

				EGUserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
				if (userInfo != null) {
					params.put("token", userInfo.token);
				}

				String sign = EGUtil.getRsaSign(params);
				params.put("sign", sign);

				String actUrl = "https://api.gamesdk.example/gameusersdk/activity/gene_url";
				String resp = EGHttpUtil.doPost(actUrl, params);
				EGUtil.log(TAG, actUrl + "..." + resp);

				ActInfo actInfo = EGParserJson.parseActPage(resp);
				int code = actInfo.getCode();
				String url = actInfo.getUrl();

				if (callBack != null) {
					callBack.getActUrl(code, url);
				}
			}
		});
	}
	

	/**
	 * get IsBind
	 * 
	 * @param auth_type
	 *            type of the linked account
	 * @param back
	 */
	public void doGetBindInfo(int auth_type, EGNetCallBack back) {
		// auth_type is sent as its decimal string, so 3 becomes "3". Only uid is taken from the
		// user; no access token is added.
		EGUtil.log(TAG, "doGetBindInfo....");
		EGUserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
		Map<String, String> paramsMap = new HashMap<String, String>();
		if (userInfo != null) {
			paramsMap.put("uid", userInfo.longUid);
		}
		paramsMap.put("auth_type", String.valueOf(auth_type));
		String sign = EGUtil.getRsaSign(paramsMap);
		paramsMap.put("sign", sign);

		String url = "https://api.gamesdk.example/uout/info/is_bind";
		NetWorkMgr.getInstance().doReqForEGNetCall(Method.GET, url,
				paramsMap, back);
	}

	/**
	 * check oneStore oderid
	 * 
	 * @param oderIds
	 */
	public void doCheckOneOderid(final String oderIds,
			final CheckOneOrderCallback oneOrderCallback) {
		// oderIds is one string sent as is under order_ids. The reply is parsed into a map from
		// order id to Boolean.
		EGUtil.log(TAG, "doCheckOneOderid....");

		EGTurAsyncTask.runAsyncParallel(new Runnable() {

			@Override
			public void run() {
				Map<String, String> paramsMap = new HashMap<String, String>();

				paramsMap.put("order_ids", oderIds);
				paramsMap.put("one_store_app_id", EGSDKImpl.getInstance().OS_APPID);
				String sign = EGUtil.getRsaSign(paramsMap);
				paramsMap.put("sign", sign);


				String url = "https://api.gamesdk.example/pout/one_store/check";
				String resp = EGHttpUtil.doPost(url, paramsMap);
				EGUtil.log(TAG, url+"get result.."+resp);
				Map<String, Boolean> parseCheckOrderJson = EGParserJson.parseCheckOrderJson(resp);
				// The map's size is read here before the callback, so parseCheckOrderJson has to
				// return a non-null map.
				EGUtil.log(TAG,"get parsre map.."+ parseCheckOrderJson.size());
				if(oneOrderCallback!=null){
					oneOrderCallback.onCheckOsResult(parseCheckOrderJson);
				}
			}
		});
	}


	/**
	 * Looks up the CP uids for the given Facebook ids.
	 * 
	 * @param fbids
	 * @param uidCallback
	 */
	public void doGetUidFromFB(final String fbids,
			final GetFbCPUidCallback uidCallback) {
		// Maps Facebook ids to CP uids by signed GET.
		EGUtil.log(TAG, "doGetUidFromFB....");

		EGTurAsyncTask.runAsyncParallel(new Runnable() {

			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				// fbids is URL-encoded before it goes into the map, so the signature is computed
				// over the encoded form.
				params.put("fb_ids", EGHttpUtil.URLEncode(fbids));
				params.put("app_id", EGSDKImpl.getInstance().getAppId());
				String sign = EGUtil.getRsaSign(params);
				params.put("sign", sign);

				String url = "https://api.gamesdk.example/uout/info/cp_uid";
				String pingGetUrl = EGHttpUtil.pingGetUrl(url, params);
				String resp = EGHttpUtil.doGet(pingGetUrl);
				EGUtil.log(TAG, url+"get result.."+resp);
				Map<String, String> uids = EGParserJson.parseGetFbCpUid(resp);
				// As in doCheckOneOderid, the size call needs parseGetFbCpUid to return a non-null
				// map.
				EGUtil.log(TAG,"get parsre map.."+ uids.size());
				if(uidCallback!=null){
					uidCallback.onGetUidResult(uids);
				}
			}
		});
	}

	/**
	 * 发送验证码
	 * 
	 */
	public void sentCheckYZM(String email, EGNetCallBack back) {
		// Sends only the email and sign: no user, token or device id.
		EGUtil.log(TAG, "getCheckYZM email = " + email);

		Map<String, String> params = new HashMap<String, String>();
		
		params.put("email", email);
		String sign = EGUtil.getRsaSign(params);
		params.put("sign", sign);

		String url = "https://api.gamesdk.example/uout/auth/send_code";
		doReqForEGNetCall(Method.POST, url, params, back);
	}

	/**
	 * Asks which account type the saved device id is linked to.
	 */
	public void getRelatedType(final RelatTypeCallback callback) {
		EGUtil.log(TAG, "getRelatedType......");
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("device_id", getSavedDeviceId());
				String sign = EGUtil.getRsaSign(params);
				params.put("sign", sign);

				String url = "https://api.gamesdk.example/uout/info/relate_type";
				String pingGetUrl = EGHttpUtil.pingGetUrl(url, params);
				String json = EGHttpUtil.doGet(pingGetUrl);
				EGUtil.log(TAG,url+"result--->" + json);

				NetworkResult result = EGParserJson.parserGetResult(json);

				// The reply's result string is converted with -1 as the default. A value str2Int
				// cannot convert reaches the callback as -1, alongside result.code.
				int type = EGUtil.str2Int(result.result, -1);
				if (callback != null) {
					callback.onRelatType(result.code, type);
				}

			}
		});
	}

	/**
	 * Reads the device id kept under EGFileUtils.EG_SDK_DEVICEID. It is used where a request needs
	 * the persisted id rather than LoginMgr.handleDeviceId.
	 */
	private String getSavedDeviceId() {
		return EGFileUtils.readString(EGSDKImpl.getInstance()
				.getContext(), EGFileUtils.EG_SDK_DEVICEID);
	}

	/**
	 * 用device_id登录
	 */
	public void getTokenDevice(final GetTokenCallback callback) {
		// Device login. It sends device_id from LoginMgr and android_id from the saved file, plus
		// app, platform and phone fields. The map is built on the calling thread; only the POST
		// runs in the async job, and a success updates LoginMgr.mTokenInfo.
		EGUtil.log(TAG, "getTokenDevice......");
		EGSDKImpl sdk = EGSDKImpl.getInstance();

		HashMap<String, String> params = new HashMap<String, String>();
		handleParamsDeviceId(params);
		params.put("android_id", getSavedDeviceId());
		params.put("app_id", sdk.getAppId());
		params.put("client_plat", "android");
		String phoneModel = EGUtil.getLocalInfo();
		params.put("phone_model", phoneModel);
		params.put("app_channel", sdk.CHANNEL_ID);
		String sign = EGUtil.getRsaSign(params);
		params.put("sign", sign);

		doReqEGTokenCall("https://api.gamesdk.example/uout/auth/android/device", params, callback);
	}

	/**
	 * Fetches the profile for a uid and token by signed GET. Unlike the token logins, the whole
	 * request, including map building, runs inside the async job.
	 */
	public void getUserInfo(final String uid, final String token,
			final LoginCallback callback) {
		EGUtil.log(TAG, "getUserInfo....");
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				EGSDKImpl sdk = EGSDKImpl.getInstance();

				Map<String, String> params = new HashMap<String, String>();
				handleParamsDeviceId(params);
				params.put("uid", uid);
				params.put("access_token", token);
				params.put("app_id", sdk.getAppId());
				params.put("client_plat", "android");
				String phoneModel = EGUtil.getLocalInfo();
				params.put("phone_model", phoneModel);
				params.put("app_channel", sdk.CHANNEL_ID);
				String sign = EGUtil.getRsaSign(params);
				params.put("sign", sign);

				String pingGetUrl = EGHttpUtil.pingGetUrl(
						"https://api.gamesdk.example/uout/info/get", params);
				String json = EGHttpUtil.doGet(pingGetUrl);
				EGUtil.log(TAG, "https://api.gamesdk.example/uout/info/get"
						+ " result = "+ json);

				EGUserInfo userInfo = EGParserJson
						.parserUserinfoJson(json);
				// Code 0 stores the profile in EGLoginMgr.mUserInfo; any other code clears it. The
				// callback then gets the same code and object.
				EGLoginMgr.getInstance().mUserInfo = userInfo.code == 0 ? userInfo
						: null;

				if (callback != null) {
					callback.onLoginResult(userInfo.code, userInfo);
				}
			}
		});
	}

	/**
	 * 用户名密码登录
	 */
	public void getTokenAccount(String account, String password,
			final GetTokenCallback callback) {
		// Username and password login. It uses the same common fields as the device login and ends
		// in doReqEGTokenCall.
		EGUtil.log(TAG, "getTokenAccount....");
		EGSDKImpl sdk = EGSDKImpl.getInstance();
		Map<String, String> params = new HashMap<String, String>();
		handleParamsDeviceId(params);
		params.put("username", account);
		params.put("password", password);
		params.put("app_id", sdk.getAppId());
		params.put("client_plat", "android");
		String phoneModel = EGUtil.getLocalInfo();
		params.put("phone_model", phoneModel);
		params.put("app_channel", sdk.CHANNEL_ID);
		String sign = EGUtil.getRsaSign(params);
		params.put("sign", sign);

		doReqEGTokenCall("https://api.gamesdk.example/uout/auth/name", params, callback);
	}

	/**
	 * 用faceboo登录
	 */
	public void loginFb(final GetTokenCallback tmpTokenCallback) {
		// reset value if you logout before
		EGLoginMgr.getInstance().mUserInfo = null;
		// The line above clears EGLoginMgr.mUserInfo before Fb login starts, so it stays null even
		// if that login fails. On success, id, business token and name are read from FbUserInfo's
		// static accessors rather than from info. An empty business token, a nonzero result or a
		// null info all give code 2 with a null TokenInfo. tmpTokenCallback is used without a null
		// check, so it must not be null.
		Fb.getInstance().login(false, new Fb.LoginCallback() {
			@Override
			public void onLoginResult(FbUserInfo info, int result) {
				EGUtil.log(TAG, "loginFb result:"+result);
				if (result == 0 && info != null) {
					if (FbUserInfo.getBtoken() == null
							|| FbUserInfo.getBtoken().length() <= 0) {
						tmpTokenCallback.onTokenResult(2, null);
						return;
					}
					String facebookId = FbUserInfo.getFbId();
					String fbBusinessId = FbUserInfo.getBtoken();
					String nickname = FbUserInfo.Name; 
					getTokenByFb(facebookId, fbBusinessId, nickname,
							tmpTokenCallback);
				} else {
					tmpTokenCallback.onTokenResult(2, null);
				}

			}
		});
	}

	/**
	 * facebook user token
	 */
	public void getTokenByFb(String facebookId, String fbBusinessId,
			String nickname, final GetTokenCallback callback) {
		// Sends facebook_id, the business token as fb_business_id, and nickname, along with the
		// common login fields. A success updates LoginMgr.mTokenInfo through doReqEGTokenCall.
		EGUtil.log(TAG, "getTokenByFb....");

		EGSDKImpl sdk = EGSDKImpl.getInstance();
		HashMap<String, String> params = new HashMap<String, String>();

		handleParamsDeviceId(params);

		params.put("facebook_id", facebookId);
		params.put("fb_business_id", fbBusinessId);
		params.put("nickname", nickname);

		params.put("app_id", sdk.getAppId());
		params.put("client_plat", "android");
		String phoneModel = EGUtil.getLocalInfo();
		params.put("phone_model", phoneModel);
		params.put("app_channel", sdk.CHANNEL_ID);

		String sign = EGUtil.getRsaSign(params);
		params.put("sign", sign);

		doReqEGTokenCall("https://api.gamesdk.example/uout/auth/facebook", params, callback);
	}

	/**
	 * 用google登录
	 */
	public void loginGp(final GetTokenCallback tmpTokenCallback) {
		// reset value if you logout before
		EGLoginMgr.getInstance().mUserInfo = null;

		// Same flow as loginFb, but through Gp. Here the id comes from info itself, while the
		// nickname comes from GpUserInfo's static Name. A null or empty id, a nonzero result or a
		// null info give code 2 with a null TokenInfo.
		Gp.getInstance().login(false, new Gp.GpLoginCallback() {
			@Override
			public void OnLoginResult(GpUserInfo info, int result) {
				if (result == 0 && info != null) {
					if (info.getId() == null || info.getId().length() <= 0) {
						tmpTokenCallback.onTokenResult(2, null);
						return;
					}
					String uid = info.getId();
					String idtoken = info.getIdtoken();
					String nickname = GpUserInfo.Name;
					Log.i(TAG, "uid = " + uid);

					getTokenByGp(uid, idtoken, nickname, tmpTokenCallback);
				} else {
					tmpTokenCallback.onTokenResult(2, null);
				}
			}
		});
	}

	/**
	 * google gp user token
	 */
	public void getTokenByGp(String googleUserId, String idToken,
			String nickname, final GetTokenCallback callback) {
		// Adds google_user_id and google_nickname to the common login fields, then goes through
		// doReqEGTokenCall.
		EGUtil.log(TAG, "getTokenByGp....");
		EGSDKImpl sdk = EGSDKImpl.getInstance();
		HashMap<String, String> params = new HashMap<String, String>();
		handleParamsDeviceId(params);
		params.put("google_user_id", googleUserId);
		params.put("google_nickname", nickname);

		params.put("app_id", sdk.getAppId());
		params.put("client_plat", "android");
		String phoneModel = EGUtil.getLocalInfo();
		params.put("phone_model", phoneModel);
		params.put("app_channel", sdk.CHANNEL_ID);

		String sign = EGUtil.getRsaSign(params);
		params.put("sign", sign);

		doReqEGTokenCall("https://api.gamesdk.example/uout/auth/google_play", params, callback);
	}

	/**
	 * Package-private. Signs and posts a logout, adding LoginMgr's access token when one is
	 * stored, and only logs the reply. There is no callback, and it leaves LoginMgr.mTokenInfo as
	 * it is.
	 */
	void loginout() {
		EGUtil.log(TAG, "loginout....");
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				TokenInfo tokenInfo = LoginMgr.getInstance().mTokenInfo;
				if (tokenInfo != null) {
					params.put("access_token", tokenInfo.getId());
				}
				String sign = EGUtil.getRsaSign(params);
				params.put("sign", sign);

				String loginOutUrl = "https://api.gamesdk.example/uout/auth/logout";
				String json = EGHttpUtil.doPost(loginOutUrl, params);
				EGUtil.log(TAG, loginOutUrl
						+ " result = " + json);

			}
		});
	}

	/**
	 * Asks the server to generate an id for this device, sending only device_id and sign. The JSON
	 * and activity go to parserGetAndroidIdJson, and the callback runs only when that returns a
	 * result.
	 */
	public void getAndroidId(final Activity mActivity, final EGNetCallBack callback) {
		EGUtil.log(TAG, "getAndroidId....");

		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				handleParamsDeviceId(map);
				String sign = EGUtil.getRsaSign(map);
				map.put("sign", sign);

				String getAdIdUrl = "https://api.gamesdk.example/uout/auth/android_id/gene";
				String pingGetUrl = EGHttpUtil.pingGetUrl(getAdIdUrl,
						map);
				String json = EGHttpUtil.doGet(pingGetUrl);
				EGUtil.log(TAG, "getAdIdUrl " + getAdIdUrl
						+ " " + json);

				NetworkResult result = EGParserJson.parserGetAndroidIdJson(
						json, mActivity);
				if (callback != null && result != null) {
					callback.onResult(result.code, result);
				}
			}
		});
	}

	/**
	 * 用户名密码注册
	 */
	public void registAcc(String accountStr, String pwd,
			final GetTokenCallback callback) {
		// Registration uses the same fields as getTokenAccount and also ends in doReqEGTokenCall,
		// so a successful sign-up leaves the new token in LoginMgr.mTokenInfo.
		EGUtil.log(TAG, "registAcc....");
		EGSDKImpl sdk = EGSDKImpl.getInstance();

		HashMap<String, String> params = new HashMap<String, String>();
		handleParamsDeviceId(params);

		params.put("username", accountStr);
		params.put("password", pwd);
		params.put("app_id", sdk.getAppId());
		params.put("client_plat", "android");
		String phoneModel = EGUtil.getLocalInfo();
		params.put("phone_model", phoneModel);
		params.put("app_channel", sdk.CHANNEL_ID);

		String sign = EGUtil.getRsaSign(params);
		params.put("sign", sign);

		doReqEGTokenCall("https://api.gamesdk.example/uout/auth/regist", params, callback);
	}

	/**
	 * 关联登录 facebook
	 */
	public void relatedForLoginFb(final EGNetCallBack tmpNetcallBack) {
		// Links a Facebook account to the logged-in user. After a successful Fb login, mFbUserInfo
		// is stored in LoginMgr before the bind request, so that field is set even if binding
		// fails. Failures before the request report onResult(2, null) on a callback that must not
		// be null.
		Fb.getInstance().login(false, new Fb.LoginCallback() {
			@Override
			public void onLoginResult(FbUserInfo mFbUserInfo, int result) {
				EGUtil.log(TAG, "loginFb result:" + result);
				if (result == 0 && mFbUserInfo != null) {
					if (FbUserInfo.getBtoken() == null
							|| FbUserInfo.getBtoken().length() <= 0) {
						tmpNetcallBack.onResult(2, null);
						return;
					}
					String facebookId = FbUserInfo.getFbId();
					String fbBusinessId = FbUserInfo.getBtoken();
					String nickname = FbUserInfo.Name; 
					LoginMgr.getInstance().mFbUserInfo = mFbUserInfo;
					binding2Fb(facebookId, fbBusinessId, nickname, tmpNetcallBack);
				} else {
					tmpNetcallBack.onResult(2, null);
				}

			}
		});
	}

	/**
	 * Identifies the user by LoginMgr.mTokenInfo's uid and id, not by EGUserInfo. With no stored
	 * token, the bind request goes out without them.
	 */
	private void binding2Fb(String facebookId, String fbBusinessId,
			String nickname, EGNetCallBack back) {
		EGUtil.log(TAG, "binding2Fb....");
		HashMap<String, String> params = new HashMap<String, String>();
		TokenInfo tokenInfo = LoginMgr.getInstance().mTokenInfo;
		handleParamsDeviceId(params);

		params.put("facebook_id", facebookId);
		params.put("fb_business_id", fbBusinessId);
		params.put("nickname", nickname);
		if (tokenInfo != null) {
			params.put("uid", tokenInfo.getUid());
			params.put("access_token", tokenInfo.getId());
		}

		params.put("app_id", EGSDKImpl.getInstance().getAppId());

		String sign = EGUtil.getRsaSign(params);
		params.put("sign", sign);

		String url = "https://api.gamesdk.example/uout/relate/facebook";
		doReqForEGNetCall(Method.POST, url, params, back);
	}

	/**
	 * 关联登录google
	 */
	public void relateGoogle(final EGNetCallBack tmpNetcallBack) {

		// Same linking flow as relatedForLoginFb, but through Gp. mGpUserInfo is stored in
		// LoginMgr before bind2Google is called.
		Gp.getInstance().login(false, new Gp.GpLoginCallback() {
			@Override
			public void OnLoginResult(GpUserInfo mGpUserInfo, int result) {
				if (result == 0 && mGpUserInfo != null) {
					if (mGpUserInfo.getId() == null
							|| mGpUserInfo.getId().length() <= 0) {
						tmpNetcallBack.onResult(2, null);
						return;
					}
					String uid = mGpUserInfo.getId();
					String idtoken = mGpUserInfo.getIdtoken();
					String nickname = GpUserInfo.Name; 
					LoginMgr.getInstance().mGpUserInfo = mGpUserInfo;
					Log.i(TAG, "uid = " + uid);

					bind2Google(uid, idtoken, nickname, tmpNetcallBack);
				} else {
					tmpNetcallBack.onResult(2, null);
				}
			}
		});
	}

	/**
	 * Like binding2Fb, the user is identified through LoginMgr.mTokenInfo. Without a stored token,
	 * the request lacks uid and access_token.
	 */
	private void bind2Google(String googleUserId, String idToken,
			String nickname, EGNetCallBack back) {
		EGUtil.log(TAG, "bind2Google.....");

		EGSDKImpl sdk = EGSDKImpl.getInstance();
		TokenInfo tokenInfo = LoginMgr.getInstance().mTokenInfo;

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("google_user_id", googleUserId);
		paramsMap.put("google_nickname", nickname);

		if (tokenInfo != null) {
			paramsMap.put("uid", tokenInfo.getUid());
			paramsMap.put("access_token", tokenInfo.getId());
		}
		handleParamsDeviceId(paramsMap);

		String sign = EGUtil.getRsaSign(paramsMap);
		paramsMap.put("sign", sign);

		String binding_google_url = "https://api.gamesdk.example/uout/relate/google_play";
		doReqForEGNetCall(Method.POST, binding_google_url,
				paramsMap, back);
	}

	/**
	 * 用户名密码绑定
	 */
	public void bind2Account( String accountStr,
			String pwd, EGNetCallBack back) {
		// Attaches a username and password to the current user, who is identified by
		// LoginMgr.mTokenInfo. The reply comes back through doReqForEGNetCall's POST path.
		EGUtil.log(TAG, "bind2Account....");
		EGSDKImpl sdk = EGSDKImpl.getInstance();

		Map<String, String> paramsMap = new HashMap<String, String>();
		TokenInfo tokenInfo = LoginMgr.getInstance().mTokenInfo;

		paramsMap.put("username", accountStr);
		paramsMap.put("password", pwd);
		if (tokenInfo != null) {
			paramsMap.put("uid", tokenInfo.getUid());
			paramsMap.put("access_token", tokenInfo.getId());
		}
		handleParamsDeviceId(paramsMap);

		String sign = EGUtil.getRsaSign(paramsMap);
		paramsMap.put("sign", sign);

		String url = "https://api.gamesdk.example/uout/relate/name";
		doReqForEGNetCall(Method.POST, url, paramsMap, back);
	}

	/**
	 * Leaves the map without a device_id when LoginMgr.handleDeviceId returns null, so requests
	 * built with it can go out with no device id at all.
	 */
	private void handleParamsDeviceId(Map<String, String> params) {
		String deviceId = LoginMgr.getInstance().handleDeviceId();
		if (deviceId != null) {
			params.put("device_id", deviceId);
		}
	}

	/**
	 * Sends the caller's log text as one field. The callback is null, so the reply is parsed but
	 * reported to no one.
	 */
	public void doUpdateLog(String log) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("log", log);

		String sign = EGUtil.getRsaSign(params);
		params.put("sign", sign);

		String url = "https://api.gamesdk.example/uout/cp/log";
		doReqForEGNetCall(Method.POST, url, params,null);
	}

	/**
	 * Package-private. Posts the saved device id to the server's reset endpoint and only logs the
	 * reply.
	 */
	void resetDevice() {
		EGUtil.log(TAG, "resetDevice.... ");

		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("device_id", getSavedDeviceId());
				String sign = EGUtil.getRsaSign(map);
				map.put("sign", sign);

				String resetUrl = "https://api.gamesdk.example/uout/test/device/reset";
				String json = EGHttpUtil.doPost(resetUrl, map);
				EGUtil.log(TAG, "resetDevice " + resetUrl
						+ " "+ json);
			}
		});
	}
}
