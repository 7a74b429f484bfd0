/*
 * Runs the forgotten-password flow. The verify button first checks the typed number with the
 * server, then asks the SMS SDK to text a code. The commit button validates every field before
 * submitting that code to the SDK. SDK results come back through an SmsEventHandler created with
 * this activity, whose SmsResultRunnable starts the countdown or calls commit with the password
 * kept in newPsw. The loading dialog, the verify button's enabled state and newPsw are used both
 * here and by that runnable. Results only reach this screen while a handler registered in
 * getSmsVerify is in place.
 */
package com.norvavel.tormemex;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.norvonor.dialog.LoadingDialog;
import com.norvonor.theme.AppVariant;
import com.norvonor.theme.ConfigLoader;
import com.norvonor.util.FontUtils;
import com.norvonor.util.HttpUtils;
import com.norvonor.util.ResponseParser;
import com.norvonor.util.StorageUtils;
import com.norvonor.util.ToastUtils;
import com.norvonor.util.UrlBuilder;
import com.norvonor.widget.swipeback.SwipeBackActivity;

import net.tsz.afinal.http.AjaxParams;

import java.util.LinkedHashMap;

/**
 * 忘记密码页面
 *
 */
public class ForgetPswActivity extends SwipeBackActivity implements View.OnClickListener {
    public static final String TAG = "ForgetPswActivity";

    @Override
    protected boolean letSystemBarTranslucent() {
        return true;
    }

    @Override
    protected String setYouMengPageName() {
        return "忘记密码";
    }

    private EditText mEtPhone, mEtPsw, mEtPswAgain, mEtVerifyCode;
    TextView mTvBtnVerify;
    TextView tvBtnCommit;

    /**
     * Shared instance from getInstance; shown by the requests here and dismissed both in the
     * network callbacks and by SmsResultRunnable after SDK results.
     */
    LoadingDialog mLoadDialog = LoadingDialog.getInstance();//加载进度框
    Handler mVerifyHandler = new Handler();
    /**
     * Set in onDestroy; the countdown runnable checks it so it stops reposting itself once the
     * screen is gone.
     */
    boolean isActivityDestroy = false;

    /**
     * True once getSmsVerify has registered smsEventHandler; it guards both the re-registration
     * there and the unregister in onDestroy, so unregister is only called for a handler that was
     * registered.
     */
    private boolean isExistEventHandler = false;
    private EventHandler smsEventHandler;

    @Override
    protected void onDestroy() {
        // Unregistering here keeps later SMS events from being routed to this finished screen
        // through smsEventHandler.
        if (isExistEventHandler)
            SMSSDK.unregisterEventHandler(smsEventHandler);
        isActivityDestroy = true;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_psw);
        findViewById(R.id.layout).setBackgroundResource(AppVariant.getLoginBgRes());
        findViewById(R.id.ivBack).setOnClickListener(this);
        mEtPhone = (EditText) findViewById(R.id.etPhone);
        mTvBtnVerify = (TextView) findViewById(R.id.tvBtnVerify);
        mEtVerifyCode = (EditText) findViewById(R.id.etVerifyCode);
        mEtPsw = (EditText) findViewById(R.id.etPassword);
        mEtPswAgain = (EditText) findViewById(R.id.etPasswordAgain);
        tvBtnCommit = (TextView) findViewById(R.id.tvBtnCommit);

        tvBtnCommit.setOnClickListener(this);
        mTvBtnVerify.setOnClickListener(this);

        FontUtils.setHiraginoBoldFont((TextView) findViewById(R.id.tvTitle));
        FontUtils.setHiraginoFont(mEtPhone);
        FontUtils.setHiraginoFont(mTvBtnVerify);
        FontUtils.setHiraginoFont(mEtVerifyCode);
        FontUtils.setHiraginoFont(mEtPsw);
        FontUtils.setHiraginoFont(mEtPswAgain);
        FontUtils.setHiraginoFont(tvBtnCommit);

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(AppVariant.getThemeColor());
        // setCornerRadius takes pixels, so the rounding is 20px whatever the screen density.
        bg.setCornerRadius(20F);
        tvBtnCommit.setBackgroundDrawable(bg);

        setTextColorStyle();
    }

    private void setTextColorStyle() {
        // Colours are only overridden when the subject flag is non-zero; with 0 the layout's own
        // colours stay.
        if (AppVariant.getSubjectFlag() != 0) {
            Resources res = getResources();
            ((ImageView) findViewById(R.id.ivBack)).setImageResource(R.drawable.icon_back);

            int lineColor = res.getColor(R.color.font_hint);
            int titleColor = res.getColor(R.color.font_e);
            int hintColor = res.getColor(R.color.font_d);
            int textColor = res.getColor(R.color.font_a);

            ((TextView) findViewById(R.id.tvTitle)).setTextColor(titleColor);

            mEtPhone.setTextColor(textColor);
            mEtPhone.setHintTextColor(hintColor);
            mTvBtnVerify.setTextColor(hintColor);
            findViewById(R.id.lineVerify).setBackgroundColor(lineColor);

            findViewById(R.id.linePhone).setBackgroundColor(lineColor);
            mEtVerifyCode.setTextColor(textColor);
            mEtVerifyCode.setHintTextColor(hintColor);

            findViewById(R.id.lineVerifyCode).setBackgroundColor(lineColor);
            mEtPsw.setTextColor(textColor);
            mEtPsw.setHintTextColor(hintColor);

            findViewById(R.id.linePassword).setBackgroundColor(lineColor);
            mEtPswAgain.setTextColor(textColor);
            mEtPswAgain.setHintTextColor(hintColor);

            findViewById(R.id.linePasswordAgain).setBackgroundColor(lineColor);

            tvBtnCommit.setTextColor(titleColor);
        }
    }

    /**
     * 检查手机号码是否已经注册
     *
     * @param phone
     */
    private void checkIsRegister(final String phone) {
        mLoadDialog.show(this);
        // Disabled for the length of the lookup so repeated taps cannot start parallel checks;
        // both callbacks enable it again.
        mTvBtnVerify.setEnabled(false);

        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("mobile", phone);

        HttpUtils.get(UrlBuilder.buildUrl("member", "verifymobile", map), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                mLoadDialog.dismiss();
                mTvBtnVerify.setEnabled(true);
                // A "000" code shows the server message and stops here; any other code goes on to
                // request the SMS code.
                if ("000".equals(ResponseParser.parse(response).getCode())) {
                    ToastUtils.show(ResponseParser.parse(response).getMessage());
                } else {//调用短信api，获取短信验证码
                    getSmsVerify(phone);
                }
            }

            @Override
            public void onFail(String data) {
                mLoadDialog.dismiss();
                mTvBtnVerify.setEnabled(true);
            }
        });
    }

    /**
     * 获取短信验证码
     */
    final void getSmsVerify(String phone) {
        mLoadDialog.show(this);
        // Stays disabled after this: on success countdownVerifyBtn re-enables it when it ends, and
        // only a failed request enables it at once in SmsResultRunnable.
        mTvBtnVerify.setEnabled(false);

        // initSDK runs again on every request with the configured key and secret; checkVertify
        // does the same before submitting.
        SMSSDK.initSDK(this, ConfigLoader.getShareSmsKey(), ConfigLoader.getShareSmsSec());
        // The previous handler is dropped before a new one is registered, so a second request does
        // not leave two handlers reacting to the same SDK event.
        if (isExistEventHandler)
            SMSSDK.unregisterEventHandler(smsEventHandler);
        smsEventHandler = new SmsEventHandler(this);
        SMSSDK.registerEventHandler(smsEventHandler);
        isExistEventHandler = true;
        // Asynchronous; the outcome reaches SmsResultRunnable as EVENT_GET_VERIFICATION_CODE, with
        // "+86" as the fixed country code.
        SMSSDK.getVerificationCode("+86", phone);
    }

    /**
     * 倒计时重新获取短信验证码界面效果展示
     */
    final void countdownVerifyBtn() {
        // The first tick fires after one second and shows 120; each tick shows the number and then
        // decrements it, so the button reads 120 down to 0 and is re-enabled on the tick after 0,
        // about 122 seconds after this call.
        mVerifyHandler.postDelayed(new Runnable() {
            //倒计时初始秒数
            int number = 120;

            @Override
            public void run() {
                // Returning here on destroy ends the chain, since only the else branch posts the
                // next tick.
                if (number < 0 || isActivityDestroy) {
                    mTvBtnVerify.setText(getResources().getString(R.string.verify));
                    mTvBtnVerify.setEnabled(true);
                } else {
                    mTvBtnVerify.setText(String.valueOf(number--));
                    mVerifyHandler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    /**
     * 检查验证码的正确性
     *
     * @param phone
     * @param code
     */
    private void checkVertify(String phone, String code) {
        SMSSDK.initSDK(this, ConfigLoader.getShareSmsKey(), ConfigLoader.getShareSmsSec());
        // The result arrives as EVENT_SUBMIT_VERIFICATION_CODE, and only through a handler
        // registered earlier by getSmsVerify; on success SmsResultRunnable calls commit.
        SMSSDK.submitVerificationCode("+86", phone, code);
    }

    // 提交新密码
    final void commit(String phone, String password) {
        mLoadDialog.show(this);
        tvBtnCommit.setEnabled(false);

        // 新密码放在POST正文里, 不出现在网址中
        AjaxParams map = new AjaxParams();
        map.put("mobile", phone);
        map.put("password", password);

        HttpUtils.post(UrlBuilder.buildUrl("member", "resetPassword", map), map, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                mLoadDialog.dismiss();
                tvBtnCommit.setEnabled(true);
                if (!TextUtils.isEmpty(response)) {
                    // Only a "000" code closes the screen; an empty response or any other code
                    // just re-enables the button without a message.
                    if ("000".equals(ResponseParser.parse(response).getCode())) {
                        ToastUtils.show("密码修改成功");
                        finish();
                    }
                }
            }

            @Override
            public void onFail(String data) {
                mLoadDialog.dismiss();
                tvBtnCommit.setEnabled(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvBtnVerify:
                String phone = mEtPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.show("请输入手机号");
                } else {
                    if (!StorageUtils.isMobile(phone)) {
                        ToastUtils.show("手机号码不正确");
                        return;
                    }
                    checkIsRegister(phone);//首先验证此手机号码是否已经注册
                }
                break;
            case R.id.tvBtnCommit:
                phone = mEtPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.show("请输入手机号");
                    return;
                } else {
                    if (!StorageUtils.isMobile(phone)) {
                        ToastUtils.show("手机号码不正确");
                        return;
                    }
                }

                String code = mEtVerifyCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.show("请输入短信验证码");
                    return;
                } else {
                    try {
                        // Besides letters, this also rejects codes too long to fit in an int, such
                        // as eleven digits.
                        Integer.parseInt(code);
                    } catch (NumberFormatException e) {
                        ToastUtils.show("验证码格式错误");
                        return;
                    }
                }

                // Kept in a field rather than passed along, because the SDK result arrives later
                // in SmsResultRunnable, which reads newPsw to call commit.
                newPsw = mEtPsw.getText().toString().trim();
                String pswAgain = mEtPswAgain.getText().toString().trim();
                if (TextUtils.isEmpty(newPsw)) {
                    ToastUtils.show("请输入密码");
                    return;
                }
                if (StorageUtils.containsChinese(newPsw)) {
                    ToastUtils.show("密码不能含有中文");
                    return;
                }
                if (!newPsw.equals(pswAgain)) {
                    ToastUtils.show("2次密码不一致");
                    return;
                }

                // Does not reset the password itself; commit only runs if the SDK later reports
                // the code as correct.
                checkVertify(phone, code);

                break;
        }
    }

    String newPsw;
}
