/*
 * Passes SMS SDK results to ForgetPswActivity by posting each one as a SmsResultRunnable to that
 * activity's mVerifyHandler, which runs it on the handler's thread.
 */
package com.norvavel.tormemex;

import cn.smssdk.EventHandler;

/**
 * 短信验证码回调，afterEvent会在子线程中被调用，因此交给SmsResultRunnable在主线程处理
 */
class SmsEventHandler extends EventHandler {

    final ForgetPswActivity activity;

    SmsEventHandler(ForgetPswActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterEvent(int event, int result, Object data) {
        activity.mVerifyHandler.post(new SmsResultRunnable(this, result, event, data));
    }
}
