/*
 * getPlatform returns a new Platform on every call, so only the static maps here carry state
 * between calls.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Stand-in for ShareSDK (outside library not served by any registry), written from its callers
 * (LoginActivity, ShareUtils): no sharing or third-party sign-in is done. Platform.share records the
 * params (read back with getLastShare) and reports complete; Platform.authorize completes only for a
 * platform given an account with putAccount, else cancels. State is static for the whole process.
 */
public class ShareSDK {
	static final HashMap<String, String[]> accounts = new HashMap<String, String[]>();
	static final HashSet<String> authorized = new HashSet<String>();
	static final HashMap<String, HashMap<String, Object>> lastShares = new HashMap<String, HashMap<String, Object>>();

	/**
	 * Does nothing, unlike ShareSDK, which registers the app key here.
	 */
	public static void initSDK(Context context, String appKey) {
	}

	public static void setPlatformDevInfo(String platformName, HashMap<String, Object> devInfo) {
	}

	public static Platform getPlatform(String platformName) {
		switch (platformName) {
			case SinaWeibo.NAME: return new SinaWeibo();
			case QQ.NAME: return new QQ();
			case QZone.NAME: return new QZone();
			case Wechat.NAME: return new Wechat();
			case WechatMoments.NAME: return new WechatMoments();
			default: return null;
		}
	}

	public static Platform getPlatform(Context context, String platformName) {
		return getPlatform(platformName);
	}

	/**
	 * Test hook: the account the next authorize() of that platform (a NAME) completes with; gender
	 * "m" or "f"; icon is read as "icon" and "iconurl", userId also as "unionid". A null userId
	 * removes the account, so authorize() cancels again.
	 */
	public static synchronized void putAccount(String platformName, String userId, String userName, String gender,
			String icon) {
		if (userId == null) {
			accounts.remove(platformName);
		} else {
			accounts.put(platformName, new String[] {userId, userName, gender, icon});
		}
	}

	/**
	 * Test hook: the params last shared to that platform (a NAME), keyed "text", "title", "titleUrl",
	 * "url", "imageUrl", "imagePath", "imageData" (Bitmap), "site", "siteUrl", "shareType" (Integer);
	 * null if none.
	 */
	public static synchronized HashMap<String, Object> getLastShare(String platformName) {
		return lastShares.get(platformName);
	}
}
