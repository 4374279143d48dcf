/*
 * Plain holder of a numeric code and a URL; code stays -1 until setCode changes it.
 */
package com.rensara.sdk.bean;

public class ActInfo {
	private int code = -1;
	private String url;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
