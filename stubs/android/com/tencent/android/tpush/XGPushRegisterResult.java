package com.tencent.android.tpush;

/**
 * Stand-in for XG push's XGPushRegisterResult (outside library not served by any registry), written
 * from its caller (PushReceiver): a registration result, made by XGPushBaseReceiver from a broadcast.
 */
public class XGPushRegisterResult {
	private final String token;

	XGPushRegisterResult(String token) {
		this.token = token;
	}

	@Override
	public String toString() {
		return "XGPushRegisterResult [token=" + token + "]";
	}
}
