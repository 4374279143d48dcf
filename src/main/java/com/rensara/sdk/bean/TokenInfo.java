/*
 * Carries one token result: creation and expiry times, uid, token id, device id and a status code,
 * all set and read through plain accessors.
 */
package com.rensara.sdk.bean;

public class TokenInfo {
	private long expireTime;
	private long createTime;
	private String uid;
	private String id;
	private String deviceId;
	/**
	 * Defaults to -1, so an instance whose code was never set never reads as 0.
	 */
	private int code = -1;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}



	/**
	 * Resets both times to 0 and uid and id to null; deviceId and code keep their current values.
	 */
	public void clear() {
		createTime = 0;
		expireTime = 0;
		uid = null;
		id = null;
	}

}
