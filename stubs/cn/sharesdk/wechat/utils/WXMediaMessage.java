// Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WXMediaMessage: a message WeChat exchanges
// with the app. Only its media object is used (a WXAppExtendObject or null).
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

	public Object mediaObject;
}
