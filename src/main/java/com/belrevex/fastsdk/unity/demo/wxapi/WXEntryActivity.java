/*
 * Handles requests that WeChat delivers through the ShareSDK handler activity. A message request
 * relaunches this app through its package launch intent, and a show-message request displays the
 * extInfo of an app-extend payload in a short Toast. Null messages and other payload types are
 * ignored.
 */
package com.belrevex.fastsdk.unity.demo.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {

	/**
	 * 收到来自微信的请求时，启动本应用
	 *
	 * @param msg
	 */
	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		if (msg != null) {
			Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
			startActivity(iLaunchMyself);
		}
	}

	/**
	 * 微信要求展示消息时，用 Toast 显示其中的 extInfo
	 */
	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {

		if (msg != null && msg.mediaObject != null
				&& (msg.mediaObject instanceof WXAppExtendObject)) {
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
			Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
		}
	}


}
