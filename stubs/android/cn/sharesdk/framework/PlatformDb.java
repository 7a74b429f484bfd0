/*
 * getUserGender reads key "gender", holding putAccount's gender string as given.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's PlatformDb (outside library not served by any registry), written from its
 * callers (LoginActivity): the account an authorize() completed with (see ShareSDK.putAccount);
 * empty (nulls) before that and after removeAccount.
 */
public class PlatformDb {
	private final HashMap<String, String> values = new HashMap<String, String>();

	public String getUserId() {
		return values.get("userId");
	}

	public String getUserName() {
		return values.get("userName");
	}

	public String getUserGender() {
		return values.get("gender");
	}

	public String get(String key) {
		return values.get(key);
	}

	void fill(String[] account) {
		values.put("userId", account[0]);
		values.put("unionid", account[0]);
		values.put("userName", account[1]);
		values.put("gender", account[2]);
		values.put("icon", account[3]);
		values.put("iconurl", account[3]);
	}

	void clear() {
		values.clear();
	}
}
