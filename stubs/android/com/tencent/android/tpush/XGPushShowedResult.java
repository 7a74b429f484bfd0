package com.tencent.android.tpush;

/**
 * Stand-in for XG push's XGPushShowedResult (outside library not served by any registry), written from its
 * caller (PushReceiver): a notification shown, made by XGPushBaseReceiver from a broadcast.
 */
public class XGPushShowedResult {
	private final String title;
	private final String content;
	private final String customContent;

	XGPushShowedResult(String title, String content, String customContent) {
		this.title = title;
		this.content = content;
		this.customContent = customContent;
	}

	@Override
	public String toString() {
		return "XGPushShowedResult [title=" + title + ", content=" + content + ", customContent=" + customContent + "]";
	}
}
