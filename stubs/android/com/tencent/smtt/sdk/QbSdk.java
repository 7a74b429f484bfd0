package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * Stand-in for Tencent X5's QbSdk (outside library not served by any registry), written from its
 * callers (IApp, X5InitCallback): there is no X5 core; the X5 WebView is android.webkit's. The TBS
 * listener is kept but never called (nothing is downloaded); initX5Environment reports the core and
 * the view ready at once.
 */
public class QbSdk {
	private static TbsListener tbsListener;

	public static void setTbsListener(TbsListener listener) {
		tbsListener = listener;
	}

	/**
	 * Calls back at once and claims an X5 core, whereas X5 initializes its core asynchronously.
	 */
	public static void initX5Environment(Context context, PreInitCallback callback) {
		if (callback != null) {
			callback.onCoreInitFinished();
			callback.onViewInitFinished(true);
		}
	}

	public interface PreInitCallback {
		void onViewInitFinished(boolean isX5Core);

		void onCoreInitFinished();
	}
}
