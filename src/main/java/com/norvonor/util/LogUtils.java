/*
 * Routes the four public helpers through one switch on a level letter to the matching
 * android.util.Log call. No filtering is done here, so every message is written whatever the
 * build.
 */
package com.norvonor.util;

import android.util.Log;

public class LogUtils {

	public static void logError(String tag, String msg) {
		log(tag, msg, 'e');
    }

	public static void logDebug(String tag, String msg) {
		log(tag, msg, 'd');
    }

    public static void logInfo(String tag, String msg) {
    	log(tag, msg, 'i');
    }

    public static void logVerbose(String tag, String msg) {
    	log(tag, msg, 'v');
    }

    private static void log(String tag, String msg, char level) {
    	
        if ('e' == level) {
            Log.e(tag, msg);
        } else if ('w' == level) {
            Log.w(tag, msg);
        } else if ('d' == level) {
            Log.d(tag, msg);
        } else if ('i' == level) {
            Log.i(tag, msg);
        } else {
            // Verbose is also the catch-all for any level letter not matched above.
            Log.v(tag, msg);
        }
    }
}
