/*
 * Reads screen measurements in pixels: the width from the default display's metrics, and the
 * status bar height from a system resource id found by reflection.
 */
package com.norvonor.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕信息Utils
 */
public class ScreenUtils {
	/**
	 * 获取屏幕的宽度
	 */
	public static int getScreenWidth(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);

		return outMetrics.widthPixels;
	}

	/**
	 * 获取状态栏的高度，失败时返回-1
	 */
	public static int getStatusBarHeight(Context context) {
		int statusHeight = -1;
		try {
			// The id is read from an internal dimen class; any exception along the way, such as a
			// missing class or field, leaves the result at -1.
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			int resourceId = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
			statusHeight = context.getResources().getDimensionPixelSize(resourceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusHeight;
	}
}
