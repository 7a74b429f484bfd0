package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for XG push's XGPushBaseReceiver (outside library not served by any registry), written from
 * its caller (PushReceiver). There is no push service here: onReceive turns the broadcasts the
 * receiver is declared for into its callbacks, with extras of this stand-in's own definition:
 * <ul>
 * <li>action "com.tencent.android.tpush.action.PUSH_MESSAGE": "kind" = "text" (onTextMessage),
 * "shown" (onNotifactionShowedResult) or "clicked" (onNotifactionClickedResult); "title", "content",
 * "custom_content" (a JSON object as String, e.g. {"post_id":"12"}) Strings; for "clicked" also
 * "action_type" long (default 0 = XGPushClickedResult.NOTIFACTION_CLICKED_TYPE).</li>
 * <li>action "com.tencent.android.tpush.action.FEEDBACK": "kind" = "register" (onRegisterResult, with
 * "token" String), "unregister" (onUnregisterResult), "set_tag" or "delete_tag" (onSetTagResult /
 * onDeleteTagResult, with "tag" String); "error_code" int (default 0 = success).</li>
 * </ul>
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String kind = intent.getStringExtra("kind");
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");
		String customContent = intent.getStringExtra("custom_content");
		int errorCode = intent.getIntExtra("error_code", 0);
		if ("com.tencent.android.tpush.action.PUSH_MESSAGE".equals(intent.getAction())) {
			if ("text".equals(kind)) {
				onTextMessage(context, new XGPushTextMessage(title, content, customContent));
			} else if ("shown".equals(kind)) {
				onNotifactionShowedResult(context, new XGPushShowedResult(title, content, customContent));
			} else if ("clicked".equals(kind)) {
				onNotifactionClickedResult(context, new XGPushClickedResult(
						intent.getLongExtra("action_type", XGPushClickedResult.NOTIFACTION_CLICKED_TYPE), customContent));
			}
		} else if ("com.tencent.android.tpush.action.FEEDBACK".equals(intent.getAction())) {
			if ("register".equals(kind)) {
				onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra("token")));
			} else if ("unregister".equals(kind)) {
				onUnregisterResult(context, errorCode);
			} else if ("set_tag".equals(kind)) {
				onSetTagResult(context, errorCode, intent.getStringExtra("tag"));
			} else if ("delete_tag".equals(kind)) {
				onDeleteTagResult(context, errorCode, intent.getStringExtra("tag"));
			}
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
