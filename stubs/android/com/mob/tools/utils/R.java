package com.mob.tools.utils;

import android.content.Context;

/**
 * Replacement for Mob's tools R helper (outside library not served by any registry), written from its
 * caller (SmsResultRunnable): a string resource id by name in the app's package, 0 if none.
 */
public class R {

	public static int getStringRes(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
