package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for ShareSDK's WechatHandlerActivity (outside library not served by any registry), written
 * from its callers (the wxapi WXEntryActivity classes). There is no WeChat here: the starting intent
 * stands for WeChat's request, with extras of this stand-in's own definition:
 * "wx_request" = "get" (onGetMessageFromWXReq) or "show" (onShowMessageFromWXReq), and "ext_info"
 * (String, optional) = the extInfo of a WXAppExtendObject carried as the message's mediaObject.
 * The activity finishes after handing the message on.
 */
public class WechatHandlerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		WXMediaMessage msg = new WXMediaMessage();
		if (intent.hasExtra("ext_info")) {
			WXAppExtendObject obj = new WXAppExtendObject();
			obj.extInfo = intent.getStringExtra("ext_info");
			msg.mediaObject = obj;
		}
		if ("get".equals(intent.getStringExtra("wx_request"))) {
			onGetMessageFromWXReq(msg);
		} else if ("show".equals(intent.getStringExtra("wx_request"))) {
			onShowMessageFromWXReq(msg);
		}
		finish();
	}

	public void onGetMessageFromWXReq(WXMediaMessage msg) {
	}

	public void onShowMessageFromWXReq(WXMediaMessage msg) {
	}
}
