/*
 * Shares a title, text, link and image to Sina Weibo, QQ, QZone, WeChat and WeChat Moments through
 * ShareSDK. Every method keeps the same order: it initialises the SDK with the share key,
 * registers that platform's credentials from ConfigLoader, fills ShareParams, attaches the
 * caller's listener and calls share, so the outcome reaches the caller only through that listener.
 * type 0 adds the app name to the title and uses a remote image URL. type 1 keeps the bare title
 * and uses a bundled or local image. Any other value sets neither title nor image.
 */
package com.norvonor.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.norvonor.theme.AppVariant;
import com.norvonor.theme.ConfigLoader;

import java.util.HashMap;

/**
 * 分享相关的方法
 */
public class ShareUtils {
	/** 分享到新浪微博 */
	public static void shareToSinaWeibo(int type, Context context, String title, String content, String imageUrl, PlatformActionListener listener) {
		// 初始化ShareSDK
		ShareSDK.initSDK(context, ConfigLoader.getShareKey());
		// 设置平台信息
		HashMap<String, Object> sinaMap = new HashMap<String, Object>();
		// Id and SortId differ per platform: 1 here, 7 for QQ, 3 for QZone, and 4 and 5 for the
		// two WeChat targets. The credentials are registered again on every call.
		sinaMap.put("Id", "1");
		sinaMap.put("SortId", "1");
		sinaMap.put("AppKey", ConfigLoader.getSinaKey());
		sinaMap.put("AppSecret", ConfigLoader.getSinaSec());
		sinaMap.put("RedirectUrl", "http://sns.whalecloud.com/sina2/callback");
		sinaMap.put("ShareByAppClient", "true");
		sinaMap.put("Enable", "true");
		ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, sinaMap);

		// 分享参数
		ShareParams shareParams = new ShareParams();
		// Example: title T, content C, app name A and brand B give the text "T | A >>C (来自@B)",
		// with imageUrl as the picture.
		if (type == 0) {
			// 设置分享内容
			shareParams.setText(title + " | " + ConfigLoader.getAppName() + " >>" + content + " (来自@" + AppVariant.getBrandName() + ")");
			shareParams.setImageUrl(imageUrl);
		}
		// Here title and content are joined with no separator, and the image is decoded from the
		// variant's drawable resource, not fetched by URL.
		if (type == 1) {
			// 设置分享内容
			shareParams.setText(title + content + " (来自@" + AppVariant.getBrandName() + ")");
			shareParams.setImageData(BitmapFactory.decodeResource(context.getResources(), AppVariant.getShareImageRes()));
		}
		// 取出平台
		Platform sinaPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
		// 设置分享监听
		sinaPlatform.setPlatformActionListener(listener);
		// 执行分享
		sinaPlatform.share(shareParams);
	}

	/** 分享到QQ */
	public static void shareToQq(int type, Context context, String title, String content, String titleUrl, String image, PlatformActionListener listener) {
		// 初始化ShareSDK
		ShareSDK.initSDK(context, ConfigLoader.getShareKey());
		// 设置平台信息
		HashMap<String, Object> qqMap = new HashMap<String, Object>();
		qqMap.put("Id", "7");
		qqMap.put("SortId", "7");
		qqMap.put("AppId", ConfigLoader.getQqId());
		qqMap.put("AppKey", ConfigLoader.getQqKey());
		qqMap.put("ShareByAppClient", "true");
		qqMap.put("Enable", "true");
		ShareSDK.setPlatformDevInfo(QQ.NAME, qqMap);

		// Text and title link are set for both types; only the title and the image depend on type.
		ShareParams shareParams = new ShareParams();
		shareParams.setText(content);
		shareParams.setTitleUrl(titleUrl);
		if (type == 0) {
			shareParams.setTitle(title + " | " + ConfigLoader.getAppName());
			shareParams.setImageUrl(image);
		}

		if (type == 1) {
			shareParams.setTitle(title);
			// The image is read from a fixed file under the external storage image directory.
			// Nothing here writes that file, so it must already exist when type is 1; QZone uses
			// the same path.
			shareParams.setImagePath(Environment.getExternalStorageDirectory().getAbsolutePath() + PathConstants.Paths.imageDir + "app_share_2.jpg");
		}

		Platform qqPlatform = ShareSDK.getPlatform(QQ.NAME);
		qqPlatform.setPlatformActionListener(listener);
		qqPlatform.share(shareParams);
	}

	/** 分享QZone */
	public static void shareToQzone(int type, Context context, String title, String content, String url, String image, PlatformActionListener listener) {
		// 初始化ShareSDK
		ShareSDK.initSDK(context, ConfigLoader.getShareKey());
		// 设置平台信息
		HashMap<String, Object> qzoneMap = new HashMap<String, Object>();
		qzoneMap.put("Id", "3");
		qzoneMap.put("SortId", "3");
		// QZone registers the same AppId and AppKey as QQ.
		qzoneMap.put("AppId", ConfigLoader.getQqId());
		qzoneMap.put("AppKey", ConfigLoader.getQqKey());
		qzoneMap.put("ShareByAppClient", "true");
		qzoneMap.put("Enable", "true");
		ShareSDK.setPlatformDevInfo(QZone.NAME, qzoneMap);

		ShareParams shareParams = new ShareParams();
		shareParams.setTitleUrl(url);
		shareParams.setText(content);
		if (type == 0) {
			shareParams.setTitle(title + " | " + ConfigLoader.getAppName());
			shareParams.setImageUrl(image);
		}
		if (type == 1) {
			shareParams.setTitle(title);
			shareParams.setImagePath(Environment.getExternalStorageDirectory().getAbsolutePath() + PathConstants.Paths.imageDir + "app_share_2.jpg");
		}
		// The site name reuses the content text, and the site URL reuses the share link.
		shareParams.setSite(content);
		shareParams.setSiteUrl(url);

		Platform qzonePlatform = ShareSDK.getPlatform(QZone.NAME);
		qzonePlatform.setPlatformActionListener(listener);
		// 执行分享
		qzonePlatform.share(shareParams);
	}

	/** 微信分享 */
	public static void shareToWechat(int type, Context context, String title, String content, String url, String image, PlatformActionListener listener) {
		// 初始化ShareSDK
		ShareSDK.initSDK(context, ConfigLoader.getShareKey());
		// 设置平台信息
		HashMap<String, Object> wechatMap = new HashMap<String, Object>();
		wechatMap.put("Id", "4");
		wechatMap.put("SortId", "4");
		// WeChat and Moments register the same AppId and AppSecret, each under its own platform
		// name.
		wechatMap.put("AppId", ConfigLoader.getWechatId());
		wechatMap.put("AppSecret", ConfigLoader.getWechatKey());
		wechatMap.put("BypassApproval", "false");
		wechatMap.put("Enable", "true");
		ShareSDK.setPlatformDevInfo(Wechat.NAME, wechatMap);

		ShareParams shareParams = new ShareParams();
		shareParams.setText(content);
		// 网页分享类型
		shareParams.setShareType(Platform.SHARE_WEBPAGE);
		// With the webpage share type, url is the link being shared; the title, text and image
		// describe it.
		shareParams.setUrl(url);

		if (type == 0) {
			shareParams.setTitle(title + " | " + ConfigLoader.getAppName());
			shareParams.setImageUrl(image);
		}
		if (type == 1) {
			shareParams.setTitle(title);
			// Unlike QQ, type 1 here decodes the bundled share image from resources instead of
			// reading a file from storage.
			shareParams.setImageData(BitmapFactory.decodeResource(context.getResources(), AppVariant.getShareImageRes()));
		}

		Platform wechatPlatform = ShareSDK.getPlatform(Wechat.NAME);
		wechatPlatform.setPlatformActionListener(listener);
		wechatPlatform.share(shareParams);
	}

	/**
	 * 分享朋友圈
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param url
	 * @param listener
	 */
	public static void shareToWechatMoments(int type, Context context, String title, String content, String url, String image, PlatformActionListener listener) {
		// 初始化ShareSDK
		ShareSDK.initSDK(context, ConfigLoader.getShareKey());
		// 设置平台信息
		HashMap<String, Object> wechatMap = new HashMap<String, Object>();
		// Differs from shareToWechat only in Id, SortId and the WechatMoments platform name, so
		// both bodies must change together when the share format changes.
		wechatMap.put("Id", "5");
		wechatMap.put("SortId", "5");
		wechatMap.put("AppId", ConfigLoader.getWechatId());
		wechatMap.put("AppSecret", ConfigLoader.getWechatKey());
		wechatMap.put("BypassApproval", "false");
		wechatMap.put("Enable", "true");
		ShareSDK.setPlatformDevInfo(WechatMoments.NAME, wechatMap);

		ShareParams shareParams = new ShareParams();
		shareParams.setText(content);
		// 网页分享类型
		shareParams.setShareType(Platform.SHARE_WEBPAGE);
		shareParams.setUrl(url);
		if (type == 0) {
			shareParams.setTitle(title + " | " + ConfigLoader.getAppName());
			shareParams.setImageUrl(image);
		}
		if (type == 1) {
			shareParams.setTitle(title);
			shareParams.setImageData(BitmapFactory.decodeResource(context.getResources(), AppVariant.getShareImageRes()));
		}

		Platform wechatPlatform = ShareSDK.getPlatform(WechatMoments.NAME);
		wechatPlatform.setPlatformActionListener(listener);
		wechatPlatform.share(shareParams);
	}

}
