/*
 * Holds a code, a list of id strings and a JSON array. code starts at -1, and clrea puts all three
 * back to that starting state: code -1 and both references null.
 */
package com.rensara.sdk.bean;

import org.json.JSONArray;

import java.util.List;

public class AdvInfo {
	private int code = -1;
	private List<String> idList;
	private JSONArray jsonArray;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public List<String> getIdList() {
		return idList;
	}

	public void setIdList(List<String> idList) {
		this.idList = idList;
	}

	public JSONArray getJsonArray() {
		return jsonArray;
	}

	public void setJsonArray(JSONArray jsonArray) {
		this.jsonArray = jsonArray;
	}

	public void clrea() {
		code = -1;
		idList = null;
		jsonArray = null;
	}
}
