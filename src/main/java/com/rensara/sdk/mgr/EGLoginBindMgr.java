/*
 * Lazily created singleton that holds the current BindInfo, which stays null until a caller
 * assigns it.
 */
package com.rensara.sdk.mgr;

import com.rensara.sdk.bean.BindInfo;

public class EGLoginBindMgr {
	private static EGLoginBindMgr mInstance;

	public BindInfo mBindInfo;

	public static EGLoginBindMgr getInstance() {
		if (mInstance == null)
			mInstance = new EGLoginBindMgr();
		return mInstance;
	}
}
