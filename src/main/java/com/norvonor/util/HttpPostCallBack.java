/*
 * Applies the same body check as HttpGetCallBack, but for POST. An unusable body becomes an empty
 * string, code 000 passes the body through, and other codes toast the server message unless the
 * code is 055, which becomes the body 055. The result is unescaped before onSuccess.
 */
package com.norvonor.util;

import android.text.TextUtils;

import net.tsz.afinal.http.AjaxCallBack;

final class HttpPostCallBack extends AjaxCallBack {
    final HttpUtils.HttpCallback callback;

    HttpPostCallBack(HttpUtils.HttpCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object msg) {
    	handleResponse((String) msg);
    }

    public void handleResponse(String data) {
        LogUtils.logInfo("HttpPost", "onSuccess: " + StringUnescaper.unescape(data));
        if (!TextUtils.isEmpty(data) && !"null".equals(data) && !"NULL".equals(data)) {
            if (TextUtils.isEmpty(ResponseParser.parse(data).getCode())) {
                ToastUtils.show("请求失败");
                data = "";
            } else if ("000".equals(ResponseParser.parse(data).getCode())) {

            } else {
                if (!TextUtils.isEmpty(ResponseParser.parse(data).getMessage()) && !"055".equals(ResponseParser.parse(data).getCode())) {
                	ToastUtils.show("" + ResponseParser.parse(data).getMessage());

                }
                if ("055".equals(ResponseParser.parse(data).getCode())) {
                    // Callers can compare the data with 055 to detect this code without parsing
                    // again.
                    data = "055";
                }
            }
        } else {
        	ToastUtils.show("请求失败");
            data = "";
        }

        if (callback != null)
            callback.onSuccess(StringUnescaper.unescape(data));
    }

    @Override
    public void onFailure(Throwable throwable, int i, String reason) {
        // Every transport failure shows the same failure toast, whatever the network state.
        LogUtils.logInfo("HttpPost", "onFail: " + reason);

        ToastUtils.show("请求失败");

        if (callback != null)
            callback.onFail("" + reason);
    }
}
