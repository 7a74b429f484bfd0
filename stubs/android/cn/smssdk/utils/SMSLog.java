package cn.smssdk.utils;

import android.util.Log;

/**
 * Replacement for Mob's SMSSDK SMSLog (outside library not served by any registry), written from its
 * caller (SmsResultRunnable): logs to android.util.Log with tag "SMSSDK".
 */
public class SMSLog {
	private static final SMSLog instance = new SMSLog();

	public static SMSLog getInstance() {
		return instance;
	}

	public void w(Throwable t) {
		Log.w("SMSSDK", t);
	}
}
