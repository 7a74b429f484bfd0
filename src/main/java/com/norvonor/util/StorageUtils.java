/*
 * Static helpers that share no state. They check strings against patterns, test whether external
 * storage is mounted, read the app's version name and label through the PackageManager, put plain
 * text on the clipboard, and show or hide the soft keyboard for a given view.
 */
package com.norvonor.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 校验、版本、剪贴板、键盘等杂项工具
 */
public class StorageUtils {

	/**
	 * 是否为11位手机号码
	 */
	public static boolean isMobile(String mobile) {
		// matches() must fit the whole string, so this accepts exactly 11 digits with a leading 1
		// and a second digit from 3 to 9: "13800138000" passes, while "12800138000" or a 12-digit
		// string fails.
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	/**
	 * 是否含有中文字符
	 */
	public static boolean containsChinese(String str) {
		// (?s) lets the dot cross line breaks, so an ideograph after a newline still counts; only
		// the basic CJK range is tested.
		return str != null && str.matches("(?s).*[\\u4e00-\\u9fa5].*");
	}

	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 获取版本名，失败时返回""
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static void copyToClipboard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip has a null label and holds a single plain-text item that replaces the current
		// primary clip.
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/**
	 * 获取应用名称
	 */
	public static String getLabel(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static void showKeyboard(View view) {
		// Focus is requested first because the input method attaches to the focused view;
		// SHOW_IMPLICIT asks for the keyboard as a non-forced request.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
