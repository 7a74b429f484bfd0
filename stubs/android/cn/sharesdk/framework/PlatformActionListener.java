/*
 * Result callbacks of Platform.authorize and share.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's PlatformActionListener (outside library not served by any registry),
 * written from its callers: the result of Platform.authorize or share, on the main thread.
 */
public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
