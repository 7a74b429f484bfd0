package com.tencent.android.tpush;

import android.content.Context;

/**
 * Stand-in for XG push's XGPushManager (outside library not served by any registry), written from its
 * callers (IApp, SettingActivity): no push service; registering only records the state, read back
 * with isRegistered.
 */
public class XGPushManager {
	private static volatile boolean registered;

	/**
	 * Only sets a flag, whereas XG's registerPush contacts its push service.
	 */
	public static void registerPush(Context context) {
		registered = true;
	}

	public static void unregisterPush(Context context) {
		registered = false;
	}

	/** Test hook: whether push is registered (registerPush called last). */
	public static boolean isRegistered() {
		return registered;
	}
}
