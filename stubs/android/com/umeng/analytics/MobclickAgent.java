package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng's MobclickAgent (outside library not served by any registry), written from its
 * callers (BaseActivity, IApp): no analytics are collected; every call does nothing.
 */
public class MobclickAgent {

	/**
	 * These methods are empty here, whereas Umeng records page statistics.
	 */
	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void openActivityDurationTrack(boolean enable) {
	}
}
