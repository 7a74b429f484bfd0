package cn.sharesdk.wechat.utils;

/**
 * Stand-in for WeChat's WXAppExtendObject as ShareSDK hands it on (outside library not served by any
 * registry), written from its callers: app-extend media carrying extInfo.
 */
public class WXAppExtendObject {
	public String extInfo;
}
