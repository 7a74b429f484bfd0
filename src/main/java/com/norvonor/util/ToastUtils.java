/*
 * Shows long toasts through one lazily created Toast tied to the application, replacing its text
 * each time; null shows empty text.
 */
package com.norvonor.util;

import android.widget.Toast;

import com.norvonor.base.IApp;

/**
 * Toast工具类
 */
public class ToastUtils {
	private static Toast toast;
	
	public static void show(String msg) {
		if (toast == null) {
			toast = Toast.makeText(IApp.getInstance(), "", Toast.LENGTH_LONG);
		}
		toast.setText(msg == null ? "" : msg);
		toast.show();
	}
	
}
