/*
 * Fixed holder for one parsed reply, built by ResponseParser.parse; code and message are "" when
 * the body could not be parsed.
 */
package com.norvonor.model;

/**
 * 接口返回的 {code, message, data}
 */
public class ResponseResult {

	private String code;
	private String message;
	// org.json 的值：JSONArray、JSONObject 或 String，没有时为 null
	private Object data;

	public ResponseResult(String code, String message, Object data) {
		this.code = code;
		this.message = message;
		this.data = data;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Object getData() {
		return data;
	}
}
