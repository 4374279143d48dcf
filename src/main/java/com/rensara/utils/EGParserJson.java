/*
 * Turns server and Facebook JSON replies into SDK result objects, and builds JSON array or object
 * strings for outgoing requests. Most parsers follow one pattern: the string "Disconnet" marks a
 * network failure (often code -200), a "code" of 0 means success and opens the "result" object,
 * and any other code or a parse failure falls back to an error state. Several parsers also have
 * side effects. Config pairs and the Google key go to EGPreference, the point balance to
 * NetWorkMgr.egpoint and the server price to EGPayMgr's pay info. OneStore payment data goes to
 * OnestorePay, and the ids of friends who installed the app go to Fb.
 */
package com.rensara.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.rensara.sdk.bean.ActInfo;
import com.rensara.sdk.bean.AdvInfo;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.bean.TokenInfo;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.pay.os.OnestorePay;
import com.rensara.sdk.third.facebook.Fb;
import com.rensara.sdk.third.facebook.FriendsInfo;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EGParserJson {

	private static String TAG = EGParserJson.class.getSimpleName();

    /** parse json result to string, if err, then set message string to reason */
	public static NetWorkMgr.NetworkResult parserGetResult(String json) {
    	// A success reply fills result.result from keys in "result", checked in the order egPoint,
    	// price, times, relate_type, binded, so the last key present wins. For example
    	// {"code":"0","result":{"egPoint":"10","price":"4.99"}} leaves result.result = "4.99",
    	// while NetWorkMgr.egpoint still holds "10".
    	NetWorkMgr.NetworkResult result = new NetWorkMgr.NetworkResult();

        if (json == null) {
            result.serverErr();
        } else if ("Disconnet".equals(json)) {
            result.networkErr();
        } else {
            try {
            	JSONObject object = new JSONObject(json);
            	// With -1 as the default, any code other than 0 takes the else branch, which needs
            	// a "reason" field; if that field is missing, getString throws and the catch marks
            	// a server error.
            	result.code = EGUtil.str2Int(
            				object.getString("code"), -1);
            	if (result.code == 0){
					if (object.has("result")) {
						JSONObject value = object.getJSONObject("result");
						if (value.has("egPoint")) {
							result.result = value.getString("egPoint");
							// The point balance is cached in the static NetWorkMgr.egpoint before
							// a later key can overwrite result.result.
							NetWorkMgr.egpoint =result.result;
						}
						if (value.has("price")) {
							result.result = value.getString("price");
							// The server price is also kept under "server_price" in EGPayMgr's
							// shared pay info map.
							EGPayMgr.getInstance().mPayInfo.put("server_price", result.result);
						}
						if (value.has("times")) {
							result.result = value.getString("times");
						}
						if (value.has("relate_type")) {
							result.result = value.getString("relate_type");
						}

						if (value.has("binded")) {
							result.result = value.getString("binded");
						}
					}
				}else{
            		result.result = object.getString("reason");
				}
            } catch (Exception e) {
                result.serverErr();
            }
        }

        return result;
    }

	/**
	 * Same shape as parserGetResult, but for POST replies: among orderId, review and uid (checked
	 * in that order), the last present key becomes result.result, and nothing is stored elsewhere.
	 */
	public static NetWorkMgr.NetworkResult parserPostJson(String json) {
		NetWorkMgr.NetworkResult result = new NetWorkMgr.NetworkResult();
		if (json == null) {
			result.serverErr();
		} else if ("Disconnet".equals(json)) {
			result.networkErr();
		} else {
			try {
					JSONObject object = new JSONObject(json);
					result.code = EGUtil.str2Int(
							object.getString("code"), -1);
					if (result.code == 0){
						if (object.has("result")) {
							JSONObject value = object.getJSONObject("result");
							if (value.has("orderId")) {
								result.result = value.getString("orderId");
							}
							if (value.has("review")) {
								result.result = value.getString("review");
							}
							if (value.has("uid")) {
								result.result = value.getString("uid");
							}
						}
					}else{
						result.result = object.getString("reason");
					}
			} catch (Exception e) {
				result.serverErr();
			}
		}
		return result;
	}

    /**
     * Saves the server's Google key in the config preferences under "googleKey", where
     * EGPreference.getCfgGoogleKey reads it; an empty key is not saved, so any key stored earlier
     * is kept.
     */
    public static void parserGoogleKeyJson (String json, Activity activity) {
		try {
			JSONObject object = new JSONObject(json);
			// Integer.valueOf throws on a non-numeric code; the catch only logs, so nothing is
			// saved.
			int code = Integer.valueOf(object.getString("code"));
			if (code == 0) {
				JSONObject value = object.getJSONObject("result");
				String key = value.getString("key");
				if (!TextUtils.isEmpty(key)) {
					EGPreference.saveCfg(activity, "googleKey", key);
				}
			} else {
				EGUtil.log(TAG, "google key get fail");
			}
		} catch (Exception e) {
			e.printStackTrace();
			EGUtil.log(TAG, "google key get fail");
		}
	}

	/**
	 * Copies each paramKey/paramValue pair from "paramInfoList" into the config preferences,
	 * URL-decoding each value as UTF-8 first, so that EGPreference.getCfgParams can read it back;
	 * pairs with an empty key or value are skipped.
	 */
	public static void parserSyncCfg(String json, Activity activity) {
		try {
			JSONObject object = new JSONObject(json);
			int code = object.getInt("code");
			if (code == 0) {
				JSONObject result = object.getJSONObject("result");
				JSONArray pairs = result.getJSONArray("paramInfoList");
				if (pairs != null && pairs.length() > 0) {
					int count = pairs.length();
					// Each pair is committed as soon as it is read, so if a later entry fails to
					// parse, the pairs before it stay saved and the rest are dropped by the catch.
					for (int i = 0; i < count; i ++) {
						JSONObject pair = pairs.getJSONObject(i);
						String keyString = pair.getString("paramKey");
						// A value such as "a%20b" is stored as "a b"; a malformed escape throws
						// and ends the loop.
						String valueString = URLDecoder.decode(pair.getString("paramValue"), "UTF-8");
						if (keyString != null && valueString != null &&
								keyString.length() > 0 && valueString.length() > 0) {
							EGPreference.saveCfg(activity, keyString, valueString);
						}
					}
				} else {
					EGUtil.log(TAG, "parseCfg pairs null");
				}
			} else {
				EGUtil.log(TAG, "parseCfg code " + code);
			}
		} catch (Exception e) {

		}
	}

    public static  EGUserInfo parserLoginJson(String json) {
		// Null input is not tested first: the JSONObject constructor fails on it, and the catch
		// sets code -1.
		EGUserInfo info = new EGUserInfo();
		info.clear();

        if ("Disconnet".equals(json)) {
			info.code = -200;
        } else {
            try {
    			JSONObject object = new JSONObject(json);
    			info.code = EGUtil.str2Int(
            				object.getString("code"), -1);
    			if (info.code == 0){

    				// fill data
					JSONObject result = object.getJSONObject("result");
					JSONObject userinfo = result.getJSONObject("userinfo");

					String isBindEmail = userinfo.getString("isBindEmail");
					String isBindEgAccount = userinfo.getString("isBindEgAccount");
					String isRegistEvent = userinfo.getString("isRegistEvent");
					String isVisitor = userinfo.getString("isVisitor");
					String shortUid = userinfo.getString("shortUid");
					String longUid = userinfo.getString("uid");
					String username = null;
					if (userinfo.has("username")) {
						username = userinfo.getString("username");
					}
					String token = userinfo.getString("accessToken");
					// Account fields are filled only when shortUid is non-empty; otherwise info
					// keeps code 0 with its cleared fields.
					if (shortUid != null && shortUid.length() > 0) {
						// An empty or absent username is stored as null rather than as an empty
						// string.
						info.account = TextUtils.isEmpty(username)? null : username;
						info.longUid = longUid;
						info.uid = shortUid;
						info.token = token;
						// Each flag is true only for the exact string "1"; "0", "true" or anything
						// else gives false.
						info.emailBound = isBindEmail != null &&
								isBindEmail.contentEquals("1") ? true : false;
						info.accountBound = isBindEgAccount != null &&
								isBindEgAccount.contentEquals("1") ? true : false;
						info.isRegistEvent = isRegistEvent != null &&
								isRegistEvent.contentEquals("1") ? true : false;
						info.isVisitor = isVisitor != null &&
								isVisitor.contentEquals("1") ? true : false;
					}
				}
    		} catch (Exception e) {
				// A missing field aborts the whole fill: fields already set are wiped by clear(),
				// and the code becomes -1.
				info.clear();
				info.code = -1;
    		}
		}

		return info;
    }

    
  public static  EGPayMgr.Purchase parserPurchaseJson(String json) {
    	

		// On code 0, copies the OneStore product mapping: egGoodsId, the OneStore goods id into
		// mPID and its title into mPName. All three must be present, or the catch clears the
		// object and sets code -1.
		EGPayMgr.Purchase result = new EGPayMgr.Purchase();
		result.clear();

		if ("Disconnet".equals(json)) {
			result.code = -200;
        } else {
            try {
    			JSONObject object = new JSONObject(json);
    			
    			result.code = EGUtil.str2Int(
            			object.getString("code"), -1);
    			if (result.code == 0){

					JSONObject resp = object.getJSONObject("result");
					JSONObject oneStoreGood = resp.getJSONObject("oneStoreGood");
					String egGoodsId = oneStoreGood.getString("egGoodsId");
					String oneStoreGoodsId = oneStoreGood.getString("oneStoreGoodsId");
					String oneStoreGoodsTitle = oneStoreGood.getString("oneStoreGoodsTitle");

					result.mEGGoodsId = egGoodsId;
					result.mPID = oneStoreGoodsId;
					result.mPName = oneStoreGoodsTitle;
    			}	
    		} catch (Exception e) {
				result.clear();
				result.code = -1;
    		}
		}
    	
    	return result;
    }

	public static Map<String, String> parseOSResponse(String response) {
		// Builds a map that always carries "code" when "result" exists, plus "txid" and "receipt"
		// (if present) only when that code is "0000". The same map is published to
		// OnestorePay.mOnePayinfo; without a "result" key, that map is empty.
		Map<String, String> onePayinfo = new HashMap<>();
		try {
			JSONObject jsStr = new JSONObject(response);
			if (jsStr.has("result")) {
				JSONObject result = jsStr.getJSONObject("result");
				String statecode = result.getString("code");

				if (statecode.equals("0000")) {
					if (result.has("txid")) {
						String txid = result.getString("txid");
						onePayinfo.put("txid", txid);
						EGUtil.log(TAG, "onePayinfo txid:  " + txid);
					}

					if (result.has("receipt")) {
						String receipt = result.getString("receipt");
						onePayinfo.put("receipt", receipt);
						EGUtil.log(TAG, "onePayinfo receipt:  " + receipt);
					}
				}
				onePayinfo.put("code", statecode);
			}

			// Reached only if parsing succeeded. After a JSONException, OnestorePay keeps the map
			// it held before, while the caller still gets the partly filled map.
			OnestorePay.getInstance().mOnePayinfo = onePayinfo;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return onePayinfo;
	}

	public static boolean parserGGJson(String json, Activity activity) {
		// Returns true only for a reply whose code is 0. Any other code shows a toast with the
		// text StateCodeUtil gives for that code; empty or unparsable input returns false with no
		// toast.
		if (TextUtils.isEmpty(json)) {     // fail
			return false;
		} else {
			try {
				JSONObject object = new JSONObject(json);
				int code = EGUtil.str2Int(
						object.getString("code"), -1);
				if (code == 0) {
					return true;     // 0 success
				} else {
					UiUtil.showToast(activity, StateCodeUtil.getStringByCode(activity, code));
					return false;    // not 0 fail
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}
	}
	
	public static String jsonForm(AdvInfo advInfo, Map<String, String> map) {
		
		// Builds a two-element array: element 0 is advInfo's ad array, and element 1 lists the
		// map's keys in the map's iteration order. The values are ignored, so keys {"a1","a2"}
		// give [[...ads...],["a1","a2"]].
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(advInfo.getJsonArray());
		EGUtil.log(TAG, "advInfo.getJsonArray()..." + advInfo.getJsonArray());
		JSONArray array = new JSONArray();
		
		for (String advId : map.keySet()) {
			array.put(advId);
		}
		
		jsonArray.put(array);
		
		EGUtil.log(TAG, "jsonForm..." + jsonArray.toString());
		
		return jsonArray.toString();
	}
	
	public static String jsonFromOrderId(Map<String, String> map) {
		
		// Serializes only the map's keys, e.g. {"o1":"x"} gives ["o1"].
		JSONArray array = new JSONArray();
		for (String str : map.keySet()) {
			array.put(str);
		}
		
		EGUtil.log(TAG, "jsonFromOrderId..." + array.toString());
		
		return array.toString();
	}
	
    public static AdvInfo parseAdvJson(String json) {
		// The raw "ads" array is kept on advInfo and each ad's "id" is collected into the id list;
		// null input gives code -1 and "Disconnet" gives -200.
		AdvInfo advInfo = new AdvInfo();
		List<String> id_list = new ArrayList<String>();
		advInfo.clrea();

        if (json == null) {
			advInfo.setCode(-1);
        } else if ("Disconnet".equals(json)) {
			advInfo.setCode(-200);
        } else {
            try {
    			JSONObject object = new JSONObject(json);
    			// The code is set before "result" is read, and the ads are read whatever the code
    			// is. A reply lacking result or ads throws, and the catch resets advInfo with code
    			// -1.
    			advInfo.setCode(EGUtil.str2Int(
    					object.getString("code"), -1));
    			JSONObject result = object.getJSONObject("result");
    			JSONArray ads = result.getJSONArray("ads");
    			advInfo.setJsonArray(ads);
    			for (int i = 0; i < ads.length(); i++) {
    				JSONObject ad = ads.getJSONObject(i);
    				id_list.add(ad.getString("id"));
				}
    			advInfo.setIdList(id_list);
    		} catch (JSONException e) {
    			e.printStackTrace();
				advInfo.clrea();
				advInfo.setCode(-1);
    		}
		}
    	
    	return advInfo;
    }
    
    public static Map<String, Boolean> parseCheckOrderJson(String json) {
		// Maps each order id in "order_status" to true only when its status string is exactly
		// "50", else false. Null, empty or "Disconnet" input, a non-zero code or a parse error
		// gives an empty map.
		Map<String, Boolean> isDel = new HashMap<String, Boolean>();
		if ("Disconnet".equals(json) || json == null || "".equals(json) || TextUtils.isEmpty(json)) {
			return isDel;
		}

		try {
			JSONObject jsb = new JSONObject(json);
			int code = EGUtil.str2Int(jsb.getString("code"), -1);
			if (code == 0) {
				JSONObject result = jsb.getJSONObject("result");
				JSONObject orderStatus = result.getJSONObject("order_status");
				if (orderStatus != null) {
					Iterator<String> iterator = orderStatus.keys();
					while (iterator.hasNext()) {
						String key = (String) iterator.next();// orderid
						String values = orderStatus.getString(key);// del code
						boolean del = (values != null && "50".equals(values)) ? true : false;
						isDel.put(key, del);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isDel;
	}
    
    /**
	 * 解析FB好友总数的jsonobject
	 */
	public static int parseFbFriendsCount(String response) {
		// Returns summary.total_count, or -1 when the response is null, lacks "summary" or does
		// not parse.
		if (response == null) {
			return -1;
		}
		// 正常应该返回：{"summary":{"total_count":2}}
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("summary")) {
				JSONObject summary = jsonObject.getJSONObject("summary");
				return summary.getInt("total_count");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			
		}
		return -1;
	}
	
	/**
	 * 解析FB可邀请好友的jsonobject资源数组
	 */
	public static List<FriendsInfo> parseFbInvitableFriend(String strJson, boolean isInstallApp) {
     
		// On failure the list holds a FriendsInfo whose fbId is "-1" at index 0, for null input, a
		// parse error or a missing "data" key. Because it is inserted at index 0, a failure
		// partway through the array leaves it in front of the friends already parsed.
		List<FriendsInfo> fbfriends = new ArrayList<FriendsInfo>();
		FriendsInfo fbfriend = new FriendsInfo();

		if (strJson == null) {
			fbfriend.setFbId("-1");
			fbfriends.add(0, fbfriend);
			return fbfriends;
		}

		// 正常返回：resp={"invitable_friends":{"data":[{"id":"...","name":"...","picture":{"data":{"is_silhouette":false,"url":"..."}}}]}}
		try {
			JSONObject jsonObject = new JSONObject(strJson);
			// Accepts either the wrapped {"invitable_friends":{"data":[...]}} shape or an object
			// with "data" at the top level.
			if (jsonObject.has("invitable_friends")) {
				JSONObject invitable_friends = jsonObject.getJSONObject("invitable_friends");
				//解析个JSONObject
				parseFriInstall(isInstallApp, fbfriends, fbfriend, invitable_friends);
			} else {
				//解析一个JSONObject
				parseFriInstall(isInstallApp, fbfriends, fbfriend, jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			fbfriend.setFbId("-1");
			fbfriends.add(0, fbfriend);
		}
		return fbfriends;
	}

	private static void parseFriInstall(boolean isInstallApp, List<FriendsInfo> fbfriends,
										FriendsInfo fbfriend, JSONObject jsonObject) throws JSONException {
		// An existing but empty "data" array gives an empty list with no "-1" entry, while a
		// missing "data" key adds that entry.
		if (jsonObject.has("data")) {
			JSONArray data = jsonObject.getJSONArray("data");
			if (data != null) {
				parseFriendsData(fbfriends, data, isInstallApp);
			}
		} else {
			// 1、错误, 2、没有朋友
			fbfriend.setFbId("-1");
			fbfriends.add(0, fbfriend);
		}
	}

	private static void parseFriendsData(List<FriendsInfo> fbfriends,
										 JSONArray data, boolean isInstallApp) throws JSONException {
		// Each friend needs id, name and picture.data.url. One missing field throws and ends the
		// loop, with the friends before it already added and, when isInstallApp is set, their ids
		// already appended to Fb.getInstance().fb_ids.
		int length = data.length();
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				FriendsInfo fbfriend = new FriendsInfo();
				JSONObject friendObject = data.getJSONObject(i);
				String id = friendObject.getString("id");
				String name = friendObject.getString("name");
				JSONObject picture = friendObject.getJSONObject("picture");
				JSONObject picture_data = picture.getJSONObject("data");
				String url = picture_data.getString("url");

				fbfriend.setFbId(id);
				fbfriend.setFbNickName(name);
				fbfriend.setPictureUrl(url);
				fbfriend.setInstallApp(isInstallApp);

				fbfriends.add(fbfriend);
				if (isInstallApp) {
					// 记录好友中FB装本游戏的uid
					Fb.getInstance().fb_ids.add(id);
				}
			}
		}
	}
    
    
    public static String jsonFromFbId(List<String> fb_ids) {
		// Serializes the ids in list order, e.g. ["1","2"].
		JSONArray array = new JSONArray();
		
		for (String fbId : fb_ids) {
			array.put(fbId);
		}
		
		EGUtil.log(TAG, "jsonFromFbId..." + array.toString());
		
		return array.toString();
	}
    
    public static Map<String, String> parseGetFbCpUid(String json) {
		// Returns "fbIdMapCpUid" as a map from each key to its cpUid string; null, empty or
		// "Disconnet" input, a non-zero code or a parse error gives an empty map.
		Map<String, String> map = new HashMap<String, String>();
		if ("Disconnet".equals(json) || json == null || "".equals(json) || TextUtils.isEmpty(json)) {
			return map;
		}

		try {
			JSONObject jsb = new JSONObject(json);
			int code = EGUtil.str2Int(jsb.getString("code"), -1);
			if (code == 0) {
				JSONObject result = jsb.getJSONObject("result");
				JSONObject cpUids = result.getJSONObject("fbIdMapCpUid");
				if (cpUids != null) {
					Iterator<String> iterator = cpUids.keys();
					while (iterator.hasNext()) {
						String key = iterator.next();
						String cpUid = cpUids.getString(key);
						map.put(key, cpUid);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
    
    public  static ActInfo parseActPage(String json) {
		// The code is -200 for "Disconnet", -1 for null or unparsable input, and otherwise the
		// reply's own code; the URL is set only for code 0 with a "finalUrl" field.
		ActInfo actInfo = new ActInfo();
		if ("Disconnet".equals(json)) {
			actInfo.setCode(-200);
			return actInfo;
		}

		if (json == null) {
			actInfo.setCode(-1);
			return actInfo;
		}

		try {
			JSONObject object = new JSONObject(json);
			int code = EGUtil.str2Int(
					object.getString("code"), -1);
			actInfo.setCode(code);
			if (code == 0) {
				JSONObject result = object.getJSONObject("result");
				if (result.has("finalUrl")) {
					actInfo.setUrl(result.getString("finalUrl"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			actInfo.setCode(-1);
		}
		return actInfo;
	}
    
	public static String parseMapJSON(Map<String, Object> map) {
		// An entry that JSONObject.put rejects, such as a NaN or infinite Double, is skipped, and
		// the remaining entries are still written.
		JSONObject jsonObject = new JSONObject();
		for (String key : map.keySet()) {
			try {
				jsonObject.put(key, map.get(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return jsonObject.toString();
	}
    
    public static TokenInfo parseTokenJson(String json) {
		// Null or empty input returns a TokenInfo with no code set, and "Disconnet" gives -200. On
		// code 0 the access_token fields are copied, with createTime and expireTime parsed from
		// text to long (e.g. "123" becomes 123L); a JSONException clears the info.
		TokenInfo tokenInfo = new TokenInfo();
		if (json != null && !TextUtils.isEmpty(json) && !"".equals(json)) {
			if ("Disconnet".equals(json)) {
				tokenInfo.setCode(-200);
				return tokenInfo;
			}

			try {
				JSONObject object = new JSONObject(json);
				int code = object.getInt("code");
				tokenInfo.setCode(code);
				if (code == 0) {
					JSONObject result = object.getJSONObject("result");
					JSONObject access_token = result.getJSONObject("access_token");
					String expireTime = access_token.getString("expireTime");
					String id = access_token.getString("id");
					String uid = access_token.getString("uid");
					String deviceId = access_token.getString("deviceId");
					String createTime = access_token.getString("createTime");

					tokenInfo.setId(id);
					tokenInfo.setCreateTime(Long.parseLong(createTime));
					tokenInfo.setExpireTime(Long.parseLong(expireTime));
					tokenInfo.setDeviceId(deviceId);
					tokenInfo.setUid(uid);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				tokenInfo.clear();
				EGUtil.log(TAG, "get token fail...");
			}
		}
		return tokenInfo;
	}

    public static EGUserInfo parserUserinfoJson(String json) {
		// Unlike parserLoginJson, this reads cpUid, bindEg, bindEmail and the optional showName,
		// and its catch only calls clear() without setting a code of its own. Null input returns
		// the cleared info with no code set.
		EGUserInfo info = new EGUserInfo();

		info.clear();

    	if (json == null) {
			return info;
    	}

        if ("Disconnet".equals(json)) {
			info.code = -200;
        } else {
            try {
    			JSONObject object = new JSONObject(json);
    			info.code = EGUtil.str2Int(
            			object.getString("code"), -1);
    			if (info.code == 0){
					JSONObject result = object.getJSONObject("result");
					JSONObject userinfo = result.getJSONObject("userinfo");

					String shortUid = userinfo.getString("cpUid");
					String longUid = userinfo.getString("uid");
					String bindEg = userinfo.getString("bindEg");
					String bindEmail = userinfo.getString("bindEmail");
					String uname = null;
					if (userinfo.has("showName")) {
						uname = userinfo.getString("showName");
					}
					info.longUid = longUid;
					info.uid = shortUid;
					info.account = uname;
					info.accountBound = bindEg != null && bindEg.contentEquals("1") ? true : false;
					info.emailBound = bindEmail != null && bindEmail.contentEquals("1") ? true : false;
    			}	
    		} catch (Exception e) {
				info.clear();
    		}
		}
    	
    	return info;
    }

    public static NetWorkMgr.NetworkResult parserGetAndroidIdJson(String json, Activity activity) {
    	// Null or empty input counts as a network error here rather than a server error. On code
    	// 0, a non-empty android_id is saved through EGFileUtils under EG_SDK_DEVICEID and
    	// returned in result.result; an empty one is neither saved nor returned.
    	NetWorkMgr.NetworkResult result = new NetWorkMgr.NetworkResult();

    	if (json == null || json.isEmpty())
    	{
    		result.networkErr();
    		return result;
    	}

        try {
			JSONObject object = new JSONObject(json);
			String codeString = object.getString("code");
			result.code = EGUtil.str2Int(codeString, -1);
			if (result.code != 0){
        		EGUtil.log(TAG, "get andoid code " + codeString);
        		result.result = object.getString("reason");
			}
			else
			{
				JSONObject value = object.getJSONObject("result");
				String android_id = value.getString("android_id");
				
				if (android_id != null && android_id.length() > 0)
				{
					EGFileUtils.saveString(activity, EGFileUtils.EG_SDK_DEVICEID, android_id);
					result.result = android_id;
				}
			}
        } catch (Exception e) {
            result.serverErr();
        }
    	
    	return result;
    }
}
