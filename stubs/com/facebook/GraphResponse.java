// Stand-in for the Facebook Android SDK's com.facebook.GraphResponse: the answer of a Graph
// request. A failed request has no JSON object and no raw response, only an error message.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

	private final JSONObject jsonObject;
	private final String error;

	GraphResponse(JSONObject jsonObject, String error) {
		this.jsonObject = jsonObject;
		this.error = error;
	}

	public JSONObject getJSONObject() {
		return jsonObject;
	}

	public String getRawResponse() {
		return jsonObject == null ? null : jsonObject.toString();
	}

	@Override
	public String toString() {
		return jsonObject != null ? "{Response: " + jsonObject + "}" : "{Response: error " + error + "}";
	}
}
