/*
 * Mutable user record with public fields; code is -1 until it is set, and clear returns every
 * field to that starting state.
 */
package com.rensara.sdk.bean;

public class EGUserInfo {
	public int code = -1;
	public String uid;
	public String longUid;
	public String token;
	public String account;
	public String thirdNickName;
	public String thirdAccountType;
	public boolean emailBound;
	public boolean accountBound;
	public boolean isVisitor;
	public boolean isRegistEvent;

	/**
	 * 是否绑定了EG账号
	 */
	public boolean isBindAcc() {
		// The result depends only on accountBound; emailBound plays no part.
		return accountBound;
	}

	public void clear() {
		code = -1;
		uid = null;
		longUid = null;
		token = null;
		account = null;
		thirdNickName = null;
		thirdAccountType = null;
		emailBound = false;
		accountBound = false;
		isVisitor = false;
		isRegistEvent = false;
	}
}
