// Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WechatHandlerActivity: the activity WeChat
// starts to hand a request to the app (the app's wxapi.WXEntryActivity extends it).
// Here the request comes in the starting intent's extras (plain names of this stand-in):
//   "wx_req"      "get"  -> onGetMessageFromWXReq(msg)   (WeChat asks the app for a message)
//                 "show" -> onShowMessageFromWXReq(msg)  (WeChat asks the app to show a message)
//                 any other value or none: no request, nothing is called.
//   "wx_ext_info" optional String: when present msg.mediaObject is a WXAppExtendObject whose
//                 extInfo is this value; otherwise msg.mediaObject is null.
// After the request is handed on, the activity finishes.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

	public static final String EXTRA_REQ = "wx_req";
	public static final String EXTRA_EXT_INFO = "wx_ext_info";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
		finish();
	}

	private void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String req = intent.getStringExtra(EXTRA_REQ);
		WXMediaMessage msg = new WXMediaMessage();
		if (intent.hasExtra(EXTRA_EXT_INFO)) {
			WXAppExtendObject obj = new WXAppExtendObject();
			obj.extInfo = intent.getStringExtra(EXTRA_EXT_INFO);
			msg.mediaObject = obj;
		}
		if ("get".equals(req)) {
			onGetMessageFromWXReq(msg);
		} else if ("show".equals(req)) {
			onShowMessageFromWXReq(msg);
		}
	}

	public void onGetMessageFromWXReq(WXMediaMessage msg) {
	}

	public void onShowMessageFromWXReq(WXMediaMessage msg) {
	}
}
