// Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WXAppExtendObject: the app-extend media
// object of a WeChat message, carrying the app's own extInfo string.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {

	public String extInfo;
}
