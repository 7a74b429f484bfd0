/*
 * Maps the running app's package ID to its per-variant branding: resource IDs for logos,
 * backgrounds and share images, a theme color, fixed strings and a feature flag. One static field,
 * packageId, holds the current ID. setPackageId overwrites it only for the eight IDs it
 * recognizes, and ConfigLoader.load calls it with context.getPackageName() before reading its JSON
 * config. Each getter is a switch on that field that returns one value per ID. Because packageId
 * is only ever assigned one of those eight literals, the fallback values matter only in
 * getWelcomeLogoRes and getSubjectFlag, which list fewer IDs.
 */
package com.norvonor.theme;

import android.graphics.Color;

import com.tormemex.caikuai.R;

/**
 * 获取和动态设置具体APP应用ID特质的工具类
 */
public class AppVariant
{
	/**
	 * Starts as one of the eight known IDs, so every getter answers for that variant until
	 * setPackageId matches another. Only setPackageId reassigns it, and only with literals, so it
	 * is never null.
	 */
	private static String packageId = "com.tormemex.meizhuang";
	
	/**
	 * 动态设置APP的应用ID, 未知的应用ID不做改变
	 *
	 * @param appId 应用ID
	 */
	public static void setPackageId(String appId)
	{
		// A null appId throws NullPointerException, because switching on a String calls its
		// hashCode. An ID that matches no case exactly, for example a package name with an extra
		// suffix, leaves packageId unchanged.
		switch (appId)
		{
			case "com.tormemex.meizhuang":
			{
				// Each case stores its own literal rather than appId, so the field only ever holds
				// a value from this fixed set.
				packageId = "com.tormemex.meizhuang";
				break;
			}
			case "com.tormemex.yilutong":
			{
				packageId = "com.tormemex.yilutong";
				break;
			}
			case "com.tormemex.donghua":
			{
				packageId = "com.tormemex.donghua";
				break;
			}
			case "com.tormemex.fengshui":
			{
				packageId = "com.tormemex.fengshui";
				break;
			}
			case "com.tormemex.meishi":
			{
				packageId = "com.tormemex.meishi";
				break;
			}
			case "com.tormemex.zhongyi":
			{
				packageId = "com.tormemex.zhongyi";
				break;
			}
			case "com.tormemex.caikuai":
			{
				packageId = "com.tormemex.caikuai";
				break;
			}
			case "com.tormemex.biaoshi":
			{
				packageId = "com.tormemex.biaoshi";
				break;
			}
		}
	}
	
	/**
	 * 获取当前APP的Logo图标
	 */
	public static int getLogoRes()
	{
		// 0 is not a valid resource ID, so it reads as "none". With packageId held to the eight
		// cases below, it is always replaced.
		int result = 0;
		switch (packageId)
		{
			case "com.tormemex.meizhuang":
			{
				result = R.mipmap.app_logo_meizhuang;
				break;
			}
			case "com.tormemex.yilutong":
			{
				result = R.mipmap.app_logo_yilutong;
				break;
			}
			case "com.tormemex.donghua":
			{
				result = R.mipmap.app_logo_donghua;
				break;
			}
			case "com.tormemex.fengshui":
			{
				result = R.mipmap.app_logo_fengshui;
				break;
			}
			case "com.tormemex.meishi":
			{
				result = R.mipmap.app_logo_meishi;
				break;
			}
			case "com.tormemex.zhongyi":
			{
				result = R.mipmap.app_logo_zhongyi;
				break;
			}
			case "com.tormemex.caikuai":
			{
				result = R.mipmap.app_logo_caikuai;
				break;
			}
			case "com.tormemex.biaoshi":
			{
				result = R.mipmap.app_logo_biaoshi;
				break;
			}
		}
		return result;
	}
	
	/**
	 * 获取当前APP分享时使用的图片资源ID
	 */
	public static int getShareImageRes()
	{
		// Same pattern as getLogoRes: 0 only if packageId matched no case, which the setter's
		// filtering prevents.
		int result = 0;
		switch (packageId)
		{
			case "com.tormemex.meizhuang":
			{
				result = R.drawable.img_share_mz;
				break;
			}
			case "com.tormemex.yilutong":
			{
				result = R.drawable.img_share_ylt;
				break;
			}
			case "com.tormemex.donghua":
			{
				result = R.drawable.img_share_dh_2;
				break;
			}
			case "com.tormemex.fengshui":
			{
				result = R.drawable.img_share_fs;
				break;
			}
			case "com.tormemex.meishi":
			{
				result = R.drawable.img_share_ms;
				break;
			}
			case "com.tormemex.zhongyi":
			{
				result = R.drawable.img_share_zy;
				break;
			}
			case "com.tormemex.caikuai":
			{
				result = R.drawable.img_share_ck;
				break;
			}
			case "com.tormemex.biaoshi":
			{
				result = R.drawable.img_share_bs;
				break;
			}
		}
		return result;
	}
	
	/**
	 * 获取不同APP的特定主色调
	 */
	public static int getThemeColor()
	{
		// Left unassigned here because the default branch below makes the assignment definite, so
		// every path returns a parsed color.
		int result;
		switch (packageId)
		{
			case "com.tormemex.meizhuang":
			{
				// Color.parseColor reads "#RRGGBB" as an opaque ARGB int, e.g. "#33363b" becomes
				// 0xFF33363B. A malformed string would throw IllegalArgumentException at call
				// time.
				result = Color.parseColor("#e4a5aa");
				break;
			}
			case "com.tormemex.yilutong":
			{
				result = Color.parseColor("#9dceda");
				break;
			}
			case "com.tormemex.donghua":
			{
				result = Color.parseColor("#425d74");
				break;
			}
			case "com.tormemex.fengshui":
			{
				result = Color.parseColor("#D1B18A");
				break;
			}
			case "com.tormemex.meishi":
			{
				result = Color.parseColor("#F1965F");
				break;
			}
			case "com.tormemex.zhongyi":
			{
				result = Color.parseColor("#c79f66");
				break;
			}
			case "com.tormemex.caikuai":
			{
				result = Color.parseColor("#fdcf2f");
				break;
			}
			case "com.tormemex.biaoshi":
			{
				result = Color.parseColor("#f8bc2c");
				break;
			}
			default:
			{
				// Fallback for an ID outside the list. It keeps the method returning a real color
				// instead of 0 if setPackageId ever accepts other IDs.
				result = Color.parseColor("#33363b");
				break;
			}
		}
		return result;
	}
	
	/**
	 * 获取欢迎页的背景图片资源ID
	 */
	public static int getWelcomeBgRes()
	{
		// Same 0-if-unmatched rule; all eight IDs have a welcome background.
		int result = 0;
		
		switch (packageId)
		{
			case "com.tormemex.meizhuang":
			{
				result = R.drawable.bg_welcome_mz;
				break;
			}
			case "com.tormemex.yilutong":
			{
				result = R.drawable.bg_welcome_ylt;
				break;
			}
			case "com.tormemex.donghua":
			{
				result = R.drawable.bg_welcome_dh;
				break;
			}
			case "com.tormemex.fengshui":
			{
				result = R.drawable.bg_welcome_fs;
				break;
			}
			case "com.tormemex.meishi":
			{
				result = R.drawable.bg_welcome_ms;
				break;
			}
			case "com.tormemex.zhongyi":
			{
				result = R.drawable.bg_welcome_zy;
				break;
			}
			case "com.tormemex.caikuai":
			{
				result = R.drawable.bg_welcome_ck;
				break;
			}
			case "com.tormemex.biaoshi":
			{
				result = R.drawable.bg_welcome_bs;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * 获取欢迎页的APP标志资源ID, 没有标志的APP返回0
	 */
	public static int getWelcomeLogoRes()
	{
		// Only five IDs have a welcome logo. For the other three, the switch matches nothing and 0
		// is returned, so callers need to handle 0 before loading a drawable.
		int result = 0;
		
		switch (packageId)
		{
			case "com.tormemex.meizhuang":
			{
				result = R.drawable.welcome_logo_mz;
				break;
			}
			case "com.tormemex.yilutong":
			{
				result = R.drawable.welcome_logo_ylt;
				break;
			}
			case "com.tormemex.donghua":
			{
				result = R.drawable.welcome_logo_dh;
				break;
			}
			case "com.tormemex.fengshui":
			{
				result = R.drawable.welcome_logo_fs;
				break;
			}
			case "com.tormemex.meishi":
			{
				result = R.drawable.welcome_logo_ms;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * 获取主界面的背景资源ID
	 */
	public static int getMainBgRes()
	{
		// All eight IDs are covered, so 0 is returned only for an ID this class never stores.
		int result = 0;
		
		switch (packageId)
		{
			case "com.tormemex.meizhuang":
			{
				result = R.drawable.bg_main_mz;
				break;
			}
			case "com.tormemex.yilutong":
			{
				result = R.drawable.bg_main_ylt;
				break;
			}
			case "com.tormemex.donghua":
			{
				result = R.drawable.bg_main_dh;
				break;
			}
			case "com.tormemex.fengshui":
			{
				result = R.drawable.bg_main_fs;
				break;
			}
			case "com.tormemex.meishi":
			{
				result = R.drawable.bg_main_ms;
                break;
            }
            case "com.tormemex.zhongyi":
            {
                // For this ID and the next two, the main background is the same drawable that
                // getLoginBgRes returns for them.
                result = R.drawable.bg_login_zy;
                break;
            }
            case "com.tormemex.caikuai":
            {
                result = R.drawable.bg_login_ck;
                break;
            }
            case "com.tormemex.biaoshi":
            {
                result = R.drawable.bg_login_bs;
                break;
			}
		}
		
		return result;
	}
	
	/**
	 * 获取登录页的主背景资源ID
	 */
	public static int getLoginBgRes()
	{
		// Login background per ID. The last three results coincide with getMainBgRes for those
		// IDs.
		int result = 0;
		
		switch (packageId)
		{
			case "com.tormemex.meizhuang":
			{
				result = R.drawable.bg_login_mz;
				break;
			}
			case "com.tormemex.yilutong":
			{
				result = R.drawable.bg_login_ylt;
				break;
			}
			case "com.tormemex.donghua":
			{
				result = R.drawable.bg_login_dh;
				break;
			}
			case "com.tormemex.fengshui":
			{
				result = R.drawable.bg_login_fs;
				break;
			}
			case "com.tormemex.meishi":
			{
				result = R.drawable.bg_login_ms;
				break;
			}
			case "com.tormemex.zhongyi":
			{
				result = R.drawable.bg_login_zy;
				break;
			}
			case "com.tormemex.caikuai":
			{
				result = R.drawable.bg_login_ck;
				break;
			}
			case "com.tormemex.biaoshi":
			{
				result = R.drawable.bg_login_bs;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * 获取用户中心页面上部背景资源ID
	 */
	public static int getUserCenterHeaderRes()
	{
		// Header image for the user-center page; every known ID has one.
		int result = 0;
		
		switch (packageId)
		{
			case "com.tormemex.meizhuang":
			{
				result = R.drawable.bg_usercenter_header_mz;
				break;
			}
			case "com.tormemex.yilutong":
			{
				result = R.drawable.bg_usercenter_header_ylt;
				break;
			}
			case "com.tormemex.donghua":
			{
				result = R.drawable.bg_usercenter_header_dh;
				break;
			}
			case "com.tormemex.fengshui":
			{
				result = R.drawable.bg_usercenter_header_fs;
				break;
			}
			case "com.tormemex.meishi":
			{
				result = R.drawable.bg_usercenter_header_ms;
				break;
			}
			case "com.tormemex.zhongyi":
			{
				result = R.drawable.bg_usercenter_header_zy;
				break;
			}
			case "com.tormemex.caikuai":
			{
				result = R.drawable.bg_usercenter_header_ck;
				break;
			}
			case "com.tormemex.biaoshi":
			{
				result = R.drawable.bg_usercenter_header_bs;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * 获取当前APP的专辑标记, 值为1或0
	 */
	public static int getSubjectFlag()
	{
		// Hard-coded per ID and independent of ConfigLoader.hasSubject, which reads a hasSubject
		// field from the assets config. Nothing here checks the two against each other.
		int result = 0;
		
		switch (packageId)
		{
			// Four IDs get 1; the other four match no case and keep the initial 0.
			case "com.tormemex.donghua":
			{
				result = 1;
				break;
			}
			case "com.tormemex.zhongyi":
			{
				result = 1;
				break;
			}
			case "com.tormemex.caikuai":
			{
				result = 1;
				break;
			}
			case "com.tormemex.biaoshi":
			{
				result = 1;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * 获取安装当前APP的提示文字
	 */
	public static String getAppTitle()
	{
		
		String result = "";
		
		switch (packageId)
		{
			// All eight IDs fall through to one shared block, so the text depends only on
			// ConfigLoader.getAppName(). The empty default survives only if packageId matched none
			// of them.
			case "com.tormemex.meizhuang":
			case "com.tormemex.yilutong":
			case "com.tormemex.donghua":
			case "com.tormemex.fengshui":
			case "com.tormemex.meishi":
			case "com.tormemex.zhongyi":
			case "com.tormemex.caikuai":
			case "com.tormemex.biaoshi":
			{
				// getAppName returns "" when ConfigLoader.load has not run or found no entry for
				// this package, giving "安装『』APP". With a loaded name N, the result is "安装『N』APP".
				result = "安装『" + ConfigLoader.getAppName() + "』APP";
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * 获取当前APP特定口号
	 */
	public static String getSlogan()
	{
		// Each slogan is a fixed literal per ID and is not read from the assets config, so
		// changing it means editing this switch.
		String result = "";
		
		switch (packageId)
		{
			case "com.tormemex.meizhuang":
			{
				result = "为化妆师打造最实用的美妆工具应用";
				break;
			}
			case "com.tormemex.yilutong":
			{
				result = "为服装人提供行业前沿资讯和学习经验的交流平台";
				break;
			}
			case "com.tormemex.donghua":
			{
				result = "学习、寻找和分享动画";
				break;
			}
			case "com.tormemex.fengshui":
			{
				result = "气乘风则散，界水则止，古人聚之使不散，行之使有止，故谓之风水";
				break;
			}
			case "com.tormemex.meishi":
			{
				result = "到哪都可以找到好吃的";
				break;
			}
			case "com.tormemex.zhongyi":
			{
				result = "学实用养生知识，品中医智慧生活";
				break;
			}
			case "com.tormemex.caikuai":
			{
				result = "会计学习的路很多，我们只选最近的那条";
				break;
			}
			case "com.tormemex.biaoshi":
			{
				result = "让你更了解视界，让世界了解你";
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * 获取当前APP的安装包文件名
	 */
	public static String getApkFileName()
	{
		// The package file name is a fixed literal per ID. An unmatched ID would give "", so
		// callers building a path from it get no name.
		String result = "";
		
		switch (packageId)
		{
			case "com.tormemex.meizhuang":
			{
				result = "tormemex_meizhuang.apk";
				break;
			}
			case "com.tormemex.yilutong":
			{
				result = "tormemex_yilutong.apk";
				break;
			}
			case "com.tormemex.donghua":
			{
				result = "tormemex_donghua.apk";
				break;
			}
			case "com.tormemex.fengshui":
			{
				result = "tormemex_fengshui.apk";
				break;
			}
			case "com.tormemex.meishi":
			{
				result = "tormemex_meishi.apk";
                break;
            }
            case "com.tormemex.zhongyi":
            {
                result = "tormemex_zhongyi.apk";
                break;
            }
            case "com.tormemex.caikuai":
            {
                result = "tormemex_caikuai.apk";
                break;
            }
            case "com.tormemex.biaoshi":
            {
                result = "tormemex_biaoshi.apk";
                break;
			}
		}
		
		return result;
	}
	
	/**
	 * 获取APP标志的品牌名称
	 */
	public static String getBrandName()
	{
		// Brand names are hard-coded here, separate from the appName that ConfigLoader loads from
		// JSON; the two sources are not reconciled.
		String result = "";
		switch (packageId)
		{
			case "com.tormemex.meizhuang":
			{
				result = "美妆助手MePretty";
				break;
			}
			case "com.tormemex.yilutong":
			{
				result = "衣路通Elitown";
				break;
			}
			case "com.tormemex.donghua":
			{
				result = "动画榜样";
				break;
			}
			case "com.tormemex.fengshui":
			{
				result = "风水学社";
				break;
			}
			case "com.tormemex.meishi":
			{
				result = "路上美食";
				break;
			}
			case "com.tormemex.zhongyi":
			{
				result = "中医学院Dr";
				break;
			}
			case "com.tormemex.caikuai":
			{
				result = "猫米会计";
				break;
			}
			case "com.tormemex.biaoshi":
			{
				result = "导视学院";
				break;
			}
		}
		
		return result;
	}
}
