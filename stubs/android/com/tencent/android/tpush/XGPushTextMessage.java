package com.tencent.android.tpush;

/**
 * Stand-in for XG push's XGPushTextMessage (outside library not served by any registry), written from its
 * caller (PushReceiver): a text (pass-through) message, made by XGPushBaseReceiver from a broadcast.
 */
public class XGPushTextMessage {
	private final String title;
	private final String content;
	private final String customContent;

	XGPushTextMessage(String title, String content, String customContent) {
		this.title = title;
		this.content = content;
		this.customContent = customContent;
	}

	@Override
	public String toString() {
		return "XGPushTextMessage [title=" + title + ", content=" + content + ", customContent=" + customContent + "]";
	}
}
