package cn.sharesdk.wechat.utils;

/**
 * Stand-in for WeChat's WXMediaMessage as ShareSDK hands it on (outside library not served by any
 * registry), written from its callers: a message with its media object.
 */
public class WXMediaMessage {
	public Object mediaObject;
}
