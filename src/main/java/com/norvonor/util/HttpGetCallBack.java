/*
 * Checks the body of a successful GET before passing it on. An empty body, a literal null body, or
 * a body whose parsed code is empty shows a failure toast and reaches the caller as an empty
 * string. Code 000 passes the body through. Any other code shows the server message as a toast,
 * except for code 055 or one fixed message, and code 055 replaces the body with the string 055. A
 * transport failure shows a toast chosen by network availability and calls onFail.
 */
package com.norvonor.util;

import android.text.TextUtils;

import com.tormemex.caikuai.R;
import com.norvonor.base.IApp;

import net.tsz.afinal.http.AjaxCallBack;

final class HttpGetCallBack extends AjaxCallBack {
    final HttpUtils.HttpCallback callback;

    HttpGetCallBack(HttpUtils.HttpCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object msg) {
    	handleResponse((String) msg);
    }

    public void handleResponse(String data) {
        LogUtils.logInfo("HttpGet", "onSuccess: " + StringUnescaper.unescape(data));
        if (!TextUtils.isEmpty(data) && !"null".equals(data) && !"NULL".equals(data)) {
            if (TextUtils.isEmpty(ResponseParser.parse(data).getCode())) {
                ToastUtils.show("请求失败");
                data = "";
            } else if ("000".equals(ResponseParser.parse(data).getCode())) {

            } else {
                if (!TextUtils.isEmpty(ResponseParser.parse(data).getMessage()) && !"055".equals(ResponseParser.parse(data).getCode()) && !"此号码已经注册了！".equals(ResponseParser.parse(data).getMessage())) {
                	ToastUtils.show("" + ResponseParser.parse(data).getMessage());

                }
                if ("055".equals(ResponseParser.parse(data).getCode())) {
                    data = "055";
                }
            }
        } else {
        	ToastUtils.show("请求失败");
            data = "";
        }

        // Rejected responses also arrive through onSuccess, as an empty string, after unescaping.
        if (callback != null)
            callback.onSuccess(StringUnescaper.unescape(data));
    }

    @Override
    public void onFailure(Throwable throwable, int i, String reason) {
        LogUtils.logInfo("HttpGet", "onFail: " + reason);
        if (NetworkUtils.isNetworkAvailable(IApp.getInstance())) {
        	ToastUtils.show("请求失败");
        } else {
        	ToastUtils.show(IApp.getInstance().getString(R.string.netkwork_not_connect));
        }

        if (callback != null)
            callback.onFail("" + reason);
    }
}
