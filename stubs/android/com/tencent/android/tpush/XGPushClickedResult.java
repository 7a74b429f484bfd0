package com.tencent.android.tpush;

/**
 * Stand-in for XG push's XGPushClickedResult (outside library not served by any registry), written
 * from its caller (PushReceiver): a notification click, made by XGPushBaseReceiver from a broadcast.
 */
public class XGPushClickedResult {
	public static final long NOTIFACTION_CLICKED_TYPE = 0;

	private final long actionType;
	private final String customContent;

	XGPushClickedResult(long actionType, String customContent) {
		this.actionType = actionType;
		this.customContent = customContent;
	}

	public long getActionType() {
		return actionType;
	}

	public String getCustomContent() {
		return customContent;
	}
}
