/*
 * Handles one SMS SDK result for the forgotten-password screen, carrying the result code, event
 * type and payload together with the SmsEventHandler whose activity field it drives. A completed
 * code request closes the loading dialog and starts the countdown, and a completed code check
 * calls commit. Failures are reported as a toast. It updates views, so it has to run on the UI
 * thread.
 */
package com.norvavel.tormemex;

import android.text.TextUtils;

import cn.smssdk.SMSSDK;
import cn.smssdk.UserInterruptException;
import cn.smssdk.utils.SMSLog;

import com.norvonor.util.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

class SmsResultRunnable implements Runnable {

    final SmsEventHandler handler;
    final int result;
    final int event;
    final Object data;

    SmsResultRunnable(SmsEventHandler handler,
                      int result, int event, Object data) {
        this.handler = handler;
        this.result = result;
        this.event = event;
        this.data = data;
    }

    public void run() {
        if (this.result == SMSSDK.RESULT_COMPLETE) {
            if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {//获得验证码成功
                handler.activity.mLoadDialog.dismiss();
                ToastUtils.show("短信验证码发送成功，请注意查收");
                handler.activity.countdownVerifyBtn();//启动BtnVerify的倒计时器
            } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {//提交验证码成功
                // For a completed check, the payload is a map whose "phone" entry is passed to
                // commit as the number.
                HashMap<String, Object> map = (HashMap<String, Object>) data;
                String phone = (String) map.get("phone");
                handler.activity.commit(phone, handler.activity.newPsw);
            }
        } else {
            handler.activity.mLoadDialog.dismiss();

            if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                // 提交的验证码不对时倒计时还在走, 按钮由倒计时放开
                handler.activity.mTvBtnVerify.setEnabled(true);
                if (data != null && (data instanceof UserInterruptException)) {
                    return;
                }
            }
            // Stays 0 when the payload is null, is not a Throwable or has no JSON message, since
            // the exception is caught; 0 then leads to the network error text.
            int code = 0;
            try {
                ((Throwable) data).printStackTrace();
                Throwable throwable = (Throwable) data;
                JSONObject object = new JSONObject(throwable.getMessage());
                String description = object.optString("detail");
                code = object.optInt("status");
                if (!TextUtils.isEmpty(description)) {
                    ToastUtils.show(description);
                    return;
                }
            } catch (Exception e) {
                SMSLog.getInstance().w(e);
            }
            int resId;
            // Example: status 468 looks up the string "smssdk_error_desc_468"; a missing resource
            // gives 0 and the fallback text.
            if (code >= 400) {
                resId = com.mob.tools.utils.R.getStringRes(handler.activity, "smssdk_error_desc_" + code);
            } else {
                resId = com.mob.tools.utils.R.getStringRes(handler.activity, "smssdk_network_error");
            }
            if (resId > 0) ToastUtils.show(handler.activity.getString(resId));
            else ToastUtils.show(handler.activity.getString(R.string.netkwork_not_connect));
        }
    }
}
