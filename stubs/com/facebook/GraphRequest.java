// Stand-in for the Facebook Android SDK's com.facebook.GraphRequest (Graph API calls). No
// Facebook server is reached: the paths the wrapper asks for are answered from the device.
//   "me"                  the signed-in account (the Facebook account on the device whose id,
//                         its AccountManager password, is the token's user id):
//                         {"id", "name", "token_for_business"}
//   "me/friends"          the other Facebook accounts on the device (friends who use the app)
//   "me/invitable_friends" the entries of invitableFriends, which the host may fill with
//                         {id, name} pairs
// Friend lists answer {"data":[{"id","name","picture":{"data":{"is_silhouette":false,"url"}}}],
// "summary":{"total_count"}}; a "fields" parameter (e.g. "id,name") keeps only the keys it names
// of "me" and of each friend. A token whose account is no longer on the device, or another path,
// gives an error response. The callback runs on the main looper.
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GraphRequest {

	private static final String ACCOUNT_TYPE = "com.facebook.auth.login";

	/** Friends who can be invited (they do not use the app): {id, name} entries the host adds. */
	public static final List<String[]> invitableFriends = Collections.synchronizedList(new ArrayList<String[]>());

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final Callback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, "me", new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				callback.onCompleted(response.getJSONObject(), response);
			}
		});
	}

	public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
		return new GraphRequest(accessToken, graphPath, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		final GraphResponse response = answer();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(response);
			}
		});
	}

	private GraphResponse answer() {
		if (accessToken == null) {
			return new GraphResponse(null, "no access token");
		}
		AccountManager am = AccountManager.get(FacebookSdk.getApplicationContext());
		Account me = null;
		List<Account> others = new ArrayList<Account>();
		for (Account account : am.getAccountsByType(ACCOUNT_TYPE)) {
			if (me == null && accessToken.getUserId().equals(am.getPassword(account))) {
				me = account;
			} else {
				others.add(account);
			}
		}
		if (me == null) {
			return new GraphResponse(null, "the access token's account is not on the device");
		}
		try {
			String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
			if ("me".equals(path)) {
				JSONObject object = new JSONObject();
				object.put("id", accessToken.getUserId());
				object.put("name", me.name);
				String business = am.getUserData(me, "token_for_business");
				object.put("token_for_business", TextUtils.isEmpty(business) ? accessToken.getUserId() : business);
				return new GraphResponse(onlyFields(object), null);
			} else if ("me/friends".equals(path)) {
				List<String[]> friends = new ArrayList<String[]>();
				for (Account account : others) {
					String id = am.getPassword(account);
					if (!TextUtils.isEmpty(id)) {
						friends.add(new String[] { id, account.name });
					}
				}
				return new GraphResponse(friendList(friends), null);
			} else if ("me/invitable_friends".equals(path)) {
				List<String[]> friends;
				synchronized (invitableFriends) {
					friends = new ArrayList<String[]>(invitableFriends);
				}
				return new GraphResponse(friendList(friends), null);
			}
		} catch (JSONException e) {
			return new GraphResponse(null, e.toString());
		}
		return new GraphResponse(null, "unknown path " + graphPath);
	}

	/** Keeps only the keys the "fields" parameter names, when it names any. */
	private JSONObject onlyFields(JSONObject object) throws JSONException {
		String fields = parameters == null ? null : parameters.getString("fields");
		if (TextUtils.isEmpty(fields)) {
			return object;
		}
		JSONObject kept = new JSONObject();
		for (String field : fields.split(",")) {
			field = field.trim();
			if (object.has(field)) {
				kept.put(field, object.get(field));
			}
		}
		return kept;
	}

	private JSONObject friendList(List<String[]> friends) throws JSONException {
		JSONArray data = new JSONArray();
		for (String[] friend : friends) {
			JSONObject pictureData = new JSONObject();
			pictureData.put("is_silhouette", false);
			pictureData.put("url", "https://graph.facebook.com/" + friend[0] + "/picture");
			JSONObject picture = new JSONObject();
			picture.put("data", pictureData);
			JSONObject entry = new JSONObject();
			entry.put("id", friend[0]);
			entry.put("name", friend[1]);
			entry.put("picture", picture);
			data.put(onlyFields(entry));
		}
		JSONObject summary = new JSONObject();
		summary.put("total_count", friends.size());
		JSONObject object = new JSONObject();
		object.put("data", data);
		object.put("summary", summary);
		return object;
	}
}
