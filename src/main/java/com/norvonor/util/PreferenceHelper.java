/*
 * Keeps one app-wide SharedPreferences file and one shared Editor in static fields, and wraps
 * typed reads and writes around them. It also caches a UserInfo that is stored field by field
 * under user_ keys. init must run before any other call, because every put and get uses these
 * fields and throws NullPointerException while they are null. Each put commits at once, so a
 * change left pending on the shared editor goes out with the next put.
 */
package com.norvonor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvonor.model.UserInfo;

/**
 * SharedPreferences辅助类
 */
public class PreferenceHelper {
	private static SharedPreferences preferences;
	private static SharedPreferences.Editor editor;
	/**
	 * Read only by the first init, so changing it later does not affect the file that is already
	 * open.
	 */
	public static int mode = Context.MODE_PRIVATE; // 私有,其他应用无法访问

	/**
	 * 初始化PreferenceHelper 进行前先调用
	 */
	public static void init(Context context) {
		// Only the first call opens the file; later calls, even with another Context, keep the
		// existing instances.
		if (preferences == null) {
			preferences = context.getSharedPreferences("app_sharepreference", mode);
			editor = preferences.edit();
		}
	}

	/** 字符串类型保存到本地 */
	public static void putString(String key, String value) {
		editor.putString(key, value);
		// commit writes synchronously, and its boolean result is not passed back to the caller.
		editor.commit();
	}

	/** int 类型保存到本地 */
	public static void putInt(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}

	/** long 类型保存到本地 */
	public static void putLong(String key, long value) {
		editor.putLong(key, value);
		editor.commit();
	}

	/** boolean 类型保存到本地 */
	public static void putBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}

	/** 以String类型从本地取值 */
	public static String getString(String key) {
		// A missing key yields the empty string, never null; getUser fills absent fields this way.
		return preferences.getString(key, "");
	}

	/** 以String类型从本地取值并设置默认值 */
	public static String getString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	/** 以int类型从本地取值 */
	public static int getInt(String key) {
		return preferences.getInt(key, 0);
	}

	/** 以int类型从本地取值 并设置默认值 */
	public static int getInt(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	/** 以long类型从本地取值 */
	public static long getLong(String key) {
		return preferences.getLong(key, 0);
	}

	/** 以boolean类型从本地取值 */
	public static boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	/** 以boolean类型从本地取值 */
	public static boolean getBoolean(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}
	
	/**
	 * Set by saveUser or by the first getUser, then returned without reading the file again.
	 */
	private static UserInfo user = null;
	
	/**
	 * 缓存用户信息
	 */
	public static void saveUser(UserInfo userInfo) {
		if (userInfo != null) {
			putString("user_uid",userInfo.getUid());
			editor.remove("user_psw"); // 密码不保存到本地, 下一次putString时提交
			putString("user_mobile",userInfo.getMobile());
			putString("user_name",userInfo.getName());
			putString("user_gender",userInfo.getGender());
			putString("user_city",userInfo.getCity());
			putString("user_province_code",userInfo.getProvinceCode());
			putString("user_city_code",userInfo.getCityCode());
			putString("user_signature",userInfo.getSignature());
			putString("user_occupation",userInfo.getOccupation());
			putString("user_college",userInfo.getCollege());
			putString("user_email",userInfo.getEmail());
			putString("user_avatar",userInfo.getAvatar());
			putString("user_goldSum",userInfo.getGoldSum());
			
			// The caller's object itself is cached, so later changes made to it show in getUser
			// but reach the file only through another saveUser.
			user = userInfo;
		}
	}

	/**
	 * 获取缓存的用户信息
	 */
	public static UserInfo getUser() {
		// When nothing is cached, the object is rebuilt from the stored keys, so the result is
		// never null even if no user was ever saved.
		if (user == null) {
			user= new UserInfo();
			user.setUid(getString("user_uid"));
			user.setMobile(getString("user_mobile"));
			user.setName(getString("user_name"));
			user.setGender(getString("user_gender"));
			user.setCity(getString("user_city"));
			user.setProvinceCode(getString("user_province_code"));
			user.setCityCode(getString("user_city_code"));
			user.setSignature(getString("user_signature"));
			user.setOccupation(getString("user_occupation"));
			user.setCollege(getString("user_college"));
			user.setEmail(getString("user_email"));
			user.setAvatar(getString("user_avatar"));
			user.setGoldSum(getString("user_goldSum"));
		}
		return user;
	}
	
}
