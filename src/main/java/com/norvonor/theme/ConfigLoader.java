package com.norvonor.theme;

import android.content.Context;

import com.norvonor.util.LogUtils;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工程APP配置文件加载工具
 */
public class ConfigLoader
{
	// 包名
	private static String packageName;
	// 应用配置
	private static AppConfigData config;
	
	/**
	 * 配置加载工具初始化，分析json数据得到当前环境配置
	 *
	 * @param context 应用上下文
	 */
	public static void load(Context context)
	{
		// 获取包名
		packageName = context.getPackageName();
		// 设置当前应用ID
		AppVariant.setPackageId(packageName);
		
		// json实体
		JSONArray configArray = null;
		
		// 输出应用ID日志
		LogUtils.logInfo("Configs", "application id : " + packageName);
		
		// Any exception, such as a missing key or an unreadable asset, ends loading and is logged.
		// Fields assigned before the failure stay on config and the rest stay null.
		// AppVariant was already set above, so its getters work either way.
		try
		{
			//得到assets下的json文件
			InputStream inputStream = context.getAssets().open("configs");
			//初始化缓冲区
			byte[] buffer = new byte[inputStream.available()];
			//读取输入流到缓冲区
			inputStream.read(buffer);
			//关闭输入流
			inputStream.close();
			// 读取到字符串
			String jsonStr = new String(buffer, "UTF-8");
			// 初始化json实体
			configArray = new JSONArray(jsonStr);
			
			// The first entry whose appId equals the package name is used. If none matches, config
			// keeps its previous value, which is null on the first load.
			for (int i = 0; i < configArray.length(); i++)
			{
				// 获取当前app配置
				JSONObject configItem = (JSONObject)configArray.get(i);
				// 判断是否是当前包
				if (packageName.equals(configItem.getString("appId")))
				{
					// 初始化一个配置对象
					config = new AppConfigData();
					
					// 应用ID
					config.appId = configItem.getString("appId");
					// APP名称
					config.appName = configItem.getString("appName");
					// 品牌英文名
					config.enName = configItem.getString("enName");
					// 服务器地址
					config.server = configItem.getString("server");
					// 测试服务器地址
					config.serverBeta = configItem.getString("serverBeta");
					// 分享唯一key
					config.shareKey = configItem.getString("shareKey");
					// 短信KEY
					config.shareSmsKey = configItem.getString("shareSmsKey");
					// 短信密钥
					config.shareSmsSec = configItem.getString("shareSmsSec");
					// 新浪微博KEY
					config.sinaKey = configItem.getString("sinaKey");
					// 新浪微博Sec
					config.sinaSec = configItem.getString("sinaSec");
					//qq应用的id
					config.qqId = configItem.getString("qqId");
					//qq应用的key
					config.qqKey = configItem.getString("qqKey");
					//微信的应用个appid
					config.wechatId = configItem.getString("wechatId");
					//微信分享的key
					config.wechatKey = configItem.getString("wechatKey");
					// 是否有专辑功能
					config.hasSubject = configItem.getBoolean("hasSubject");

					// The subject keys are required only when hasSubject is true. Otherwise the
					// three fields keep their defaults: null, null and 0.
					if(config.hasSubject){
						// 专辑名称
						config.subjectName = configItem.getString("subjectName");
						// 专辑描述
						config.subjectDesc = configItem.getString("subjectDesc");
						// 专辑目录索引
						config.subjectIndex = configItem.getInt("subjectIndex");
					}
					// 获取目录
					JSONArray classifyArray = configItem.getJSONArray("classify");
					// 初始化目录
					config.classifyList = new ArrayList<>();
					// 读取每个目录
					for (int idx = 0; idx < classifyArray.length(); idx++)
					{
						// 获取当前分类
						JSONObject classifyJson = (JSONObject)classifyArray.get(idx);
						
						// 初始化分类对象并设置属性
						ClassifyItem classify = new ClassifyItem();
						// All five keys are required in each entry. A missing one aborts loading,
						// and later entries are never added. The JSON keys "name", "desc" and
						// "isBigPic" differ from the field names.
						classify.id = classifyJson.getString("id");
						classify.className = classifyJson.getString("name");
						classify.classDesc = classifyJson.getString("desc");
						classify.barPicName = classifyJson.getString("barPicName");
						classify.bigPic = classifyJson.getBoolean("isBigPic");
						
						// 增加目录
						config.classifyList.add(classify);
					}
					// Later entries with the same appId are ignored.
					break;
				}
			}
		}
		catch (Exception e)
		{
			LogUtils.logError("Configs", "loading assets/configs failed: " + e);
		}
	}
	
	/**
	 * 获取APP名称
	 */
	public static String getAppName()
	{
		// Before load, or when no entry matches, every string getter here returns an empty string.
		return config != null ? config.appName : "";
	}

	/**
	 * 获取英文名
	 */
	public static String getEnName()
	{
		return config != null ? config.enName : "";
	}

	/**
	 * 获取服务器地址
	 */
	public static String getServer()
	{
		return config != null ? config.server : "";
	}
	
	/**
	 * 获取分享唯一KEY
	 */
	public static String getShareKey()
	{
		return config != null ? config.shareKey : "";
	}

	/**
	 * 获取短信分享KEY
	 */
	public static String getShareSmsKey()
	{
		return config != null ? config.shareSmsKey : "";
	}

	/**
	 * 获取短信分享密钥
	 */
	public static String getShareSmsSec()
	{
		return config != null ? config.shareSmsSec : "";
	}
	
	/**
	 * 获取新浪分享KEY
	 */
	public static String getSinaKey()
	{
		return config != null ? config.sinaKey : "";
	}
	
	/**
	 * 获取新浪分享密钥
	 */
	public static String getSinaSec()
	{
		return config != null ? config.sinaSec : "";
	}

	/**
	 * 获取qq应用的id
	 */
	public static String getQqId()
	{
		return config != null ? config.qqId : "";
	}

	/**
	 * 获取qq应用的key
	 */
	public static String getQqKey()
	{
		return config != null ? config.qqKey : "";
	}

	/**
	 * 获取微信分享appid
	 */
	public static String getWechatId()
	{
		return config != null ? config.wechatId : "";
	}

	/**
	 * 获取微信分享key
	 */
	public static String getWechatKey()
	{
		return config != null ? config.wechatKey : "";
	}
	
	/**
	 * 当前目录是否有专辑
	 */
	public static boolean hasSubject()
	{
		return config != null && config.hasSubject;
	}
	
	/**
	 * 获取专辑的名称
	 */
	public static String getSubjectName()
	{
		// Returns null rather than an empty string when the config was loaded but hasSubject is
		// false.
		return config != null ? config.subjectName : "";
	}
	
	/**
	 * 获取专辑描述
	 */
	public static String getSubjectDesc()
	{
		return config != null ? config.subjectDesc : "";
	}
	
	/**
	 * 获取专辑索引
	 */
	public static int getSubjectIndex()
	{
		// Returns 0 both when nothing was loaded and when the app has no subject, so check
		// hasSubject first.
		return config != null ? config.subjectIndex : 0;
	}
	
	/**
	 * 获取目录
	 */
	public static ArrayList<ClassifyItem> getClassifyList()
	{
		// Returns null, not an empty list, when nothing was loaded. Otherwise the stored list
		// itself is returned, so changes made by callers alter the loaded configuration.
		return config != null ? config.classifyList : null;
	}

	// 应用配置定义
	private static class AppConfigData
	{
		// 应用ID
		String appId;
		// APP名称
		String appName;
		//英文名称
		String enName;
		// 服务器地址
		String server;
		// 测试服务器地址
		String serverBeta;
		//分享的key
		String shareKey;
		//短信分享的key
		String shareSmsKey;
		//短信分享的密钥
		String shareSmsSec;
		//新浪分享应用的key
		String sinaKey;
		//新浪分享的密钥
		String sinaSec;
		//qq应用的id
		String qqId;
		//qq应用的key
		String qqKey;
		//微信应用的id
		String wechatId;
		//微信应用的密钥key
		String wechatKey;
		
		// 是否有专辑
		boolean hasSubject;
		// 专辑名称
		String subjectName;
		// 专辑描述
		String subjectDesc;
		// 专辑目录索引
		int subjectIndex;

		// 目录列表
		ArrayList<ClassifyItem> classifyList;
	}

	// 分类目录定义
	public static class ClassifyItem implements Serializable
	{
		// ID
		public String id;
		// 分类名称
		public String className;
		// 分类描述
		public String classDesc;
		//分类顶部图片名
		public String barPicName;
		// 是否显示大图
		public boolean bigPic;
	}
}
