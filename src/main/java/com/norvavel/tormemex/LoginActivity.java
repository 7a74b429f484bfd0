/*
 * Drives a two-tab sign-in screen: password login, registration gated by an SMS code, and one-tap
 * login through Sina Weibo, QQ and WeChat via ShareSDK. Every button goes through onClick, which
 * validates fields and starts an asynchronous HTTP or SDK call. Each callback dismisses the shared
 * loading dialog and re-enables its button; on response code "000" it writes login flags and the
 * user to PreferenceHelper and finishes. Registration runs in a fixed order: server phone check,
 * SMS code request, code submission, server register, then automatic login. mCurrentTab blocks tab
 * switching while a slide animation runs.
 */
package com.norvavel.tormemex;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.norvonor.dialog.LoadingDialog;
import com.norvonor.model.ResponseResult;
import com.norvonor.model.UserInfo;
import com.norvonor.theme.AppVariant;
import com.norvonor.theme.ConfigLoader;
import com.norvonor.util.FontUtils;
import com.norvonor.util.HttpUtils;
import com.norvonor.util.LogUtils;
import com.norvonor.util.PreferenceHelper;
import com.norvonor.util.ResponseParser;
import com.norvonor.util.StorageUtils;
import com.norvonor.util.ToastUtils;
import com.norvonor.util.UrlBuilder;
import com.norvonor.widget.swipeback.SwipeBackActivity;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 登录界面
 */
public class LoginActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Log tag used by the third-party login callbacks and LogUtils debug output.
     */
    public static final String TAG = "LoginActivity";

    /**
     * 当前Tab
     */
    public enum Tab {
        /**
         * MOVING is set while a tab slide animation runs; onClick only switches from exactly LOGIN
         * or REGISTER, so taps during a slide are ignored.
         */
        LOGIN, REGISTER, MOVING
    }

    /*login*/
    private ImageView mIvBtnSinaWeiBo, mIvBtnQQ, mIvBtnWeChat;
    /*register*/
    private TextView mTvBtnAgreement;
    /**
     * Login fields read user name and password; the registration fields are read both in onClick
     * and, for the phone, again inside the SMS callback.
     */
    EditText mEtUserName, mEtPassword, mEtNickName, mEtPhone, mEtVerifyCode, mEtRegPsw, mEtRegPswAgain;
    TextView mTvBtnLogin, mTvBtnVerify, mTvBtnRegister;
    private TextView mTvForgetPsw;
    TextView mTvLogin, mTvRegister;
    View mViewLogin, mViewRegister;
    private View mViewTab;
    /**
     * Set in onDestroy so the countdown runnable stops rewriting the verify button after the
     * screen is gone.
     */
    boolean isActivityDestroy = false;
    /**
     * One loading dialog shared by every request here; each flow shows it before its call and
     * dismisses it in every callback path.
     */
    LoadingDialog mLoadDialog = LoadingDialog.getInstance();
    /**
     * Main-thread handler used both to move SMS SDK callbacks onto the UI thread and to drive the
     * one-second countdown ticks.
     */
    Handler mVerifyHandler = new Handler();

    /**
     * Width of the tab label measured at switch time; the tab indicator slides by exactly this
     * many pixels.
     */
    private int mTabWidth = 0;
    /**
     * Cached once from whichever panel is measured first (0 means not yet measured), then reused
     * as the slide distance for both panels.
     */
    int mContentWidth = 0;
    /**
     * Starts on LOGIN, matching the layout where the login panel is the visible one.
     */
    Tab mCurrentTab = Tab.LOGIN;
    /**
     * Replaced on every code request; kept so the old instance can be unregistered before a new
     * one is added and again in onDestroy.
     */
    private EventHandler smsEventHandler; //事件接口
    /**
     * True once any handler has been registered, which tells getSmsVerify and onDestroy that
     * smsEventHandler is safe to unregister.
     */
    private boolean isExistEventHandler = false;
    /**
     * Set just before submitVerificationCode and cleared when the matching result arrives, so only
     * one submit result triggers registration.
     */
    private boolean isSubmitVerify = false; //本页面提交了验证码
    // 注册临时填写
    String nickname;
    /**
     * nickname and regPsw are stored in fields because the server register call happens later,
     * from the SMS callback, after onClick has returned.
     */
    String regPsw;

    @Override
    protected boolean letSystemBarTranslucent() {
        // Tells SwipeBackActivity to make the system bars translucent for this screen.
        return true;
    }

    @Override
    protected String setYouMengPageName() {
        // Fixed page label handed to the base class for this screen.
        return "登录/注册";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Background comes from AppVariant, so each build variant can use its own login image.
        findViewById(R.id.layout).setBackgroundResource(AppVariant.getLoginBgRes());
        /*关闭*/
        findViewById(R.id.ivClose).setOnClickListener(this);

        mViewLogin = findViewById(R.id.layoutLogin);
        mViewRegister = findViewById(R.id.layoutRegister);
        mViewTab = findViewById(R.id.layoutTab);

        mTvLogin = (TextView) findViewById(R.id.tvLogin);
        mTvRegister = (TextView) findViewById(R.id.tvRegister);

        /*login*/
        mEtUserName = (EditText) findViewById(R.id.etUserName);
        mEtPassword = (EditText) findViewById(R.id.etPassword);
        mTvForgetPsw = (TextView) findViewById(R.id.tvForgetPsw);
        mTvBtnLogin = (TextView) findViewById(R.id.tvBtnLogin);
        // 第三方登录
        mIvBtnQQ = (ImageView) findViewById(R.id.ivBtnQQ);
        mIvBtnSinaWeiBo = (ImageView) findViewById(R.id.ivBtnSinaWeiBo);
        mIvBtnWeChat = (ImageView) findViewById(R.id.ivBtnWeChat);

        // All clickable views share this activity as listener; onClick dispatches on the view id.
        mTvBtnLogin.setOnClickListener(LoginActivity.this);
        mIvBtnQQ.setOnClickListener(LoginActivity.this);
        mIvBtnSinaWeiBo.setOnClickListener(LoginActivity.this);
        mIvBtnWeChat.setOnClickListener(LoginActivity.this);

        mTvLogin.setOnClickListener(LoginActivity.this);
        mTvRegister.setOnClickListener(LoginActivity.this);
        mTvForgetPsw.setOnClickListener(LoginActivity.this);

		/*注册*/
        mEtNickName = (EditText) findViewById(R.id.etNickName);
        mEtPhone = (EditText) findViewById(R.id.etPhone);
        mTvBtnVerify = (TextView) findViewById(R.id.tvBtnVerify);
        mEtVerifyCode = (EditText) findViewById(R.id.etVerifyCode);
        mEtRegPsw = (EditText) findViewById(R.id.etRegPassword);
        mEtRegPswAgain = (EditText) findViewById(R.id.etRegPasswordAgain);

        mTvBtnAgreement = (TextView) findViewById(R.id.tvBtnAgreement);
        mTvBtnAgreement.setText(ConfigLoader.getAppName() + "用户协议");
        mTvBtnRegister = (TextView) findViewById(R.id.tvBtnRegister);

        mTvBtnVerify.setOnClickListener(LoginActivity.this);
        mTvBtnAgreement.setOnClickListener(LoginActivity.this);
        mTvBtnRegister.setOnClickListener(LoginActivity.this);
        // A single GradientDrawable with the theme color and a 20 px corner radius is set on both
        // the login and register buttons, so they share one background object.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(AppVariant.getThemeColor());
        drawable.setCornerRadius(20.0F);
        mTvBtnLogin.setBackgroundDrawable(drawable);
        mTvBtnRegister.setBackgroundDrawable(drawable);
        // Fonts and colors are applied after all views are found, because both helpers use the
        // fields assigned above.
        setFont();
        setTextColorStyle();
    }

    @Override
    protected void onDestroy() {
        // Only unregister when getSmsVerify actually registered a handler; otherwise
        // smsEventHandler is still null.
        if (isExistEventHandler) {
            SMSSDK.unregisterEventHandler(smsEventHandler);
        }
        // Flag is checked by the countdown runnable on its next tick, which then stops reposting
        // itself.
        isActivityDestroy = true;
        super.onDestroy();
    }

    private void setFont() {
        // Applies the regular custom font to labels and inputs, and the bold variant only to the
        // two tab titles.
        FontUtils.setHiraginoFont((TextView) findViewById(R.id.tvTitle));
        FontUtils.setHiraginoFont((TextView) findViewById(R.id.tvOR));
        FontUtils.setHiraginoFont((TextView) findViewById(R.id.tvORDesc));

        FontUtils.setHiraginoBoldFont(mTvLogin);
        FontUtils.setHiraginoBoldFont(mTvRegister);

        FontUtils.setHiraginoFont(mEtUserName);
        FontUtils.setHiraginoFont(mEtPassword);
        FontUtils.setHiraginoFont(mTvForgetPsw);

        FontUtils.setHiraginoFont(mTvBtnLogin);
        FontUtils.setHiraginoFont(mEtNickName);
        FontUtils.setHiraginoFont(mEtPhone);
        FontUtils.setHiraginoFont(mTvBtnVerify);
        FontUtils.setHiraginoFont(mEtVerifyCode);
        FontUtils.setHiraginoFont(mEtRegPsw);
        FontUtils.setHiraginoFont(mEtRegPswAgain);

        FontUtils.setHiraginoFont(mTvBtnAgreement);
        FontUtils.setHiraginoFont(mTvBtnRegister);

        FontUtils.setHiraginoFont((TextView) findViewById(R.id.tvRegAgree));
    }

    /**
     * 设置字体颜色样式
     */
    private void setTextColorStyle() {
        // A subject flag of 0 keeps the colors and icons defined in the layout; any other value
        // swaps in the resource colors and alternate close and social-login icons below.
        if (AppVariant.getSubjectFlag() != 0) {
            Resources res = getResources();

            ImageView iv = (ImageView) findViewById(R.id.ivClose);
            iv.setImageResource(R.drawable.icon_close);
            // Four resource colors are reused throughout: line for underline views, title for
            // headings and buttons, hint for input hints and the verify button, text for body
            // text.
            int lineColor = res.getColor(R.color.font_hint);
            int titleColor = res.getColor(R.color.font_e);
            int hintColor = res.getColor(R.color.font_d);
            int textColor = res.getColor(R.color.font_a);
            TextView title = (TextView) findViewById(R.id.tvTitle);
            title.setTextColor(titleColor);

            mTvLogin.setTextColor(titleColor);
            mTvRegister.setTextColor(textColor);
            // 输入
            mEtUserName.setTextColor(textColor);
            mEtUserName.setHintTextColor(hintColor);
            View lineUserName = findViewById(R.id.lineUserName);
            lineUserName.setBackgroundColor(lineColor);

            mEtPassword.setTextColor(textColor);
            mEtPassword.setHintTextColor(hintColor);
            View linePassword = findViewById(R.id.linePassword);
            linePassword.setBackgroundColor(lineColor);

            mTvForgetPsw.setTextColor(textColor);

            mTvBtnLogin.setTextColor(titleColor);
            ((TextView) findViewById(R.id.tvOR)).setTextColor(textColor);
            ((TextView) findViewById(R.id.tvORDesc)).setTextColor(textColor);

            mIvBtnSinaWeiBo.setImageResource(R.drawable.icon_login_sina);
            mIvBtnQQ.setImageResource(R.drawable.icon_login_qq);
            mIvBtnWeChat.setImageResource(R.drawable.icon_login_wechat);

            mEtNickName.setTextColor(textColor);
            mEtNickName.setHintTextColor(hintColor);
            View lineNickName = findViewById(R.id.lineNickName);
            lineNickName.setBackgroundColor(lineColor);

            mEtPhone.setTextColor(textColor);
            mEtPhone.setHintTextColor(hintColor);
            mTvBtnVerify.setTextColor(hintColor);
            View lineVerify = findViewById(R.id.lineVerify);
            lineVerify.setBackgroundColor(lineColor);
            View linePhone = findViewById(R.id.linePhone);
            linePhone.setBackgroundColor(lineColor);

            mEtVerifyCode.setTextColor(textColor);
            mEtVerifyCode.setHintTextColor(hintColor);
            View lineVerifyCode = findViewById(R.id.lineVerifyCode);
            lineVerifyCode.setBackgroundColor(lineColor);

            mEtRegPsw.setTextColor(textColor);
            mEtRegPsw.setHintTextColor(hintColor);
            View lineRegPsw = findViewById(R.id.lineRegPsw);
            lineRegPsw.setBackgroundColor(lineColor);

            mEtRegPswAgain.setTextColor(textColor);
            mEtRegPswAgain.setHintTextColor(hintColor);
            View lineRegPswAgain = findViewById(R.id.lineRegPswAgain);
            lineRegPswAgain.setBackgroundColor(lineColor);

            // 注册协议
            ((TextView) findViewById(R.id.tvRegAgree)).setTextColor(textColor);
            mTvBtnAgreement.setTextColor(titleColor);

            mTvBtnRegister.setTextColor(titleColor);
        }
    }

    @Override
    public void onClick(View v) {
        // Validation failures return early with a toast, so no request or dialog is started for
        // bad input.
        switch (v.getId()) {
            case R.id.ivClose:
                finish();
                break;

            case R.id.tvBtnLogin:
                // Input is trimmed, so an entry of only spaces counts as empty and shows the
                // account prompt.
                String userName = mEtUserName.getText().toString().trim();
                if (TextUtils.isEmpty(userName)) {
                    ToastUtils.show("请输入账号");
                    return;
                } else {
                    // The account must pass StorageUtils.isMobile; login only accepts a phone
                    // number as the account.
                    if (!StorageUtils.isMobile(userName)) {
                        ToastUtils.show("手机号码不正确");
                        return;
                    }
                }
                String password = mEtPassword.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.show("请输入密码");
                    return;
                } else {
                    // Passwords are rejected if StorageUtils.containsChinese finds Chinese
                    // characters; length is not checked here.
                    if (StorageUtils.containsChinese(password)) {
                        ToastUtils.show("密码不能含有中文");
                        return;
                    }
                }
                login(userName, password);
                break;

            case R.id.tvLogin:
                // Compares with exact states so that a tap on the already active tab, or any tap
                // while MOVING, does nothing.
                if (mCurrentTab == Tab.REGISTER) {
                    switchLogin();
                }
                break;

            case R.id.tvRegister:
                if (mCurrentTab == Tab.LOGIN) {
                    switchRegister();
                }
                break;

            case R.id.tvForgetPsw:
                startActivity(new Intent(LoginActivity.this, ForgetPswActivity.class));
                break;

            case R.id.ivBtnSinaWeiBo:
                authorizeFromSinaWeiBo();
                break;

            case R.id.ivBtnQQ:
                authorizeFromQQ();
                break;

            case R.id.ivBtnWeChat:
                authorizeFromWeChat();
                break;

            case R.id.tvBtnVerify:
                // Same empty and phone-format checks as login, applied to the registration phone
                // field before any network call.
                String phone = mEtPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.show("请输入手机号");
                    return;
                } else {
                    if (!StorageUtils.isMobile(phone)) {
                        ToastUtils.show("手机号码不正确");
                        return;
                    }
                }
                // Starts the registration chain: a server check that the number can register, and
                // only then the SMS code request.
                checkIsRegister(phone);
                break;

            case R.id.tvBtnAgreement:
                startActivity(new Intent(LoginActivity.this, UserAgreementActivity.class));
                break;

            case R.id.tvBtnRegister:
                // Stored in the field rather than a local because the SMS callback later passes it
                // to the server register call.
                nickname = mEtNickName.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    ToastUtils.show("请输入昵称");
                    return;
                }
                String regPhone = mEtPhone.getText().toString().trim();
                if (TextUtils.isEmpty(regPhone)) {
                    ToastUtils.show("请输入手机号");
                    return;
                } else {
                    if (!StorageUtils.isMobile(regPhone)) {
                        ToastUtils.show("手机号码不正确");
                        return;
                    }
                }
                String verify = mEtVerifyCode.getText().toString().trim();
                if (TextUtils.isEmpty(verify)) {
                    ToastUtils.show("请输入短信验证码");
                    return;
                } else {
                    try {
                        // The code only has to parse as an int: "1234" passes while "12a4" fails,
                        // and a digit string too long for an int also fails.
                        Integer.parseInt(verify);
                    } catch (NumberFormatException e) {
                        ToastUtils.show("验证码格式错误");
                        return;
                    }
                }

                // Stored in a field for the SMS callback; the same text is later used for the
                // automatic login after registering.
                regPsw = mEtRegPsw.getText().toString().trim();
                if (TextUtils.isEmpty(regPsw)) {
                    ToastUtils.show("请输入密码");
                    return;
                } else {
                    if (StorageUtils.containsChinese(regPsw)) {
                        ToastUtils.show("密码不能含有中文");
                        return;
                    }
                }
                String regPswAgain = mEtRegPswAgain.getText().toString().trim();
                // Compared after trimming both fields, so entries that differ only in outer spaces
                // count as equal.
                if (!regPsw.equals(regPswAgain)) {
                    ToastUtils.show("2次密码不一致");
                    return;
                }
                // ------验证
                register(regPhone, verify);
                // ------验证end
                break;
        }
    }
    // ---------------------------普通登录----------------------------      start

    /**
     * 普通登录
     *
     * @param userName
     * @param password
     */
    final void login(final String userName, final String password) {
        // Disabling the button while the request is in flight stops repeated taps from sending
        // duplicate login requests.
        mLoadDialog.show(LoginActivity.this);
        mTvBtnLogin.setEnabled(false);
        // 密码放在POST正文里, 不出现在网址中
        AjaxParams paramMap = new AjaxParams();
        paramMap.put("mobile", userName);
        paramMap.put("pwd", password);
        HttpUtils.post(UrlBuilder.buildUrl("member", "login", paramMap), paramMap, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String content) {
                mLoadDialog.dismiss();
                mTvBtnLogin.setEnabled(true);
                // An empty body leaves the screen as it is with no message; the dialog and button
                // were already restored above.
                if (!TextUtils.isEmpty(content)) {
                    ResponseResult result = ResponseParser.parse(content);
                    // Response code "000" is the only success value; any other code shows the
                    // server message and keeps the form.
                    if ("000".equals(result.getCode())) {
                        mEtUserName.setText("");
                        mEtPassword.setText("");

                        // is_third_login_last is set false here and true by the third-party flows,
                        // so the stored flags record how the last login happened.
                        PreferenceHelper.putBoolean("is_logined", true);
                        PreferenceHelper.putBoolean("is_third_login_last", false);
                        // 保存用户
                        UserInfo user = ResponseParser.toUserInfo(result);
                        // The password typed here is attached to the parsed user before saving, so
                        // the saved user carries the credential used for this login.
                        user.setPsw(password);
                        PreferenceHelper.saveUser(user); // 保存登录用户信息
                        finish();
                    } else {
                        ToastUtils.show(result.getMessage());
                    }
                }
            }

            @Override
            public void onFail(String message) {
                // On failure only the dialog and button are restored; no message is shown by this
                // callback.
                mLoadDialog.dismiss();
                mTvBtnLogin.setEnabled(true);
            }
        });
    }

    // -------------------------普通登录--------------------------------end

    // -------------------------注册--------------------------------start

    // --------------1.获取短信验证码----------------------------start
    /**
     * 检查手机号是否可注册
     *
     * @param mobile 手机号码
     */
    private void checkIsRegister(final String mobile) {
        // The verify button stays disabled until the server check answers, which stops duplicate
        // checks for the same number.
        mLoadDialog.show(LoginActivity.this);
        mTvBtnVerify.setEnabled(false);
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
        paramMap.put("mobile", mobile);
        HttpUtils.get(UrlBuilder.buildUrl("member", "verifymobile", paramMap),
                new HttpUtils.HttpCallback() {

                    @Override
                    public void onSuccess(String content) {
                        mLoadDialog.dismiss();
                        mTvBtnVerify.setEnabled(true);
                        if (!TextUtils.isEmpty(content)) {
                            ResponseResult result = ResponseParser.parse(content);
                            // "000" means the number may register; getSmsVerify then disables the
                            // button again and requests the SMS code.
                            if ("000".equals(result.getCode())) {
                                // 可以注册
                                getSmsVerify(mobile);
                            } else {
                                ToastUtils.show(result.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        mLoadDialog.dismiss();
                        mTvBtnVerify.setEnabled(true);
                    }
                });
    }

    /**
     * 获取短信验证
     *
     * @param mobile 手机号
     */
    final void getSmsVerify(final String mobile) {
        // The button is disabled here and only re-enabled by a failed code request or when the
        // countdown ends.
        mLoadDialog.show(LoginActivity.this);
        mTvBtnVerify.setEnabled(false);
        // 初始化SDK
        cn.smssdk.SMSSDK.initSDK(LoginActivity.this, ConfigLoader.getShareSmsKey(), ConfigLoader.getShareSmsSec());
        // 先注销上一次的回调, 否则每次获取验证码都多一个回调
        if (isExistEventHandler) {
            SMSSDK.unregisterEventHandler(smsEventHandler);
        }
        // 初始化接口回调
        smsEventHandler = new EventHandler() {
            // afterEvent receives both code-request and code-submit results; each is handled in
            // the posted runnable below.
            @Override
            public void afterEvent(final int event, final int result, final Object data) {
                // afterEvent会在子线程中被调用，因此切换到主线程处理
                mVerifyHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 只处理本页面提交的验证码(忘记密码页面的结果也会送到这里)
                        if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                            // A submit result that this screen did not start is dropped before the
                            // dialog is touched.
                            if (!isSubmitVerify) {
                                return;
                            }
                            // Cleared immediately so a repeated submit result cannot start a
                            // second registration.
                            isSubmitVerify = false;
                        }
                        mLoadDialog.dismiss();
                        // On success a code-request result starts the countdown, while a submit
                        // result moves on to the server register call with the stored nickname and
                        // password.
                        if (result == SMSSDK.RESULT_COMPLETE) {
                            if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                                countdownVerifyBtn();
                            } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                                // 验证码通过后注册
                                register(nickname, mEtPhone.getText().toString().trim(), regPsw);
                            }
                        } else {
                            // 提交的验证码不对时倒计时还在走, 按钮由倒计时放开
                            if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                                // Only a failed code request re-enables the button; after a failed
                                // submit the running countdown still owns it.
                                mTvBtnVerify.setEnabled(true);
                            }
                            // The SDK error text is parsed as JSON and only its "detail" field is
                            // shown; a message that is not JSON or lacks the field shows nothing.
                            if (data instanceof Throwable) {
                                try {
                                    JSONObject object = new JSONObject(((Throwable) data).getMessage());
                                    String des = object.optString("detail");
                                    if (!TextUtils.isEmpty(des)) {
                                        ToastUtils.show(des);
                                    }
                                } catch (Exception e) {
                                    // 错误信息不是JSON时不提示
                                }
                            }
                        }
                    }
                });
            }
        };
        // 注册接口回调
        SMSSDK.registerEventHandler(smsEventHandler);
        // Recorded so the next getSmsVerify and onDestroy know there is a handler to unregister.
        isExistEventHandler = true;
        // 请求验证码
        SMSSDK.getVerificationCode("+86", mobile);
    }

    /**
     * Requires that getSmsVerify has run in this activity, because only the handler it registered
     * turns the submit result into the server register call.
     */
    private void register(String phone, String verify) {
        // 初始化SDK
        cn.smssdk.SMSSDK.initSDK(LoginActivity.this, ConfigLoader.getShareSmsKey(), ConfigLoader.getShareSmsSec());
        // 提交验证码
        isSubmitVerify = true;
        // The flag is set before submitting so the result, which arrives on another thread, is
        // recognised as this screen's submission.
        SMSSDK.submitVerificationCode("+86", phone, verify);
    }

    // ---------------1.获取短信验证码------------------------end

    /*---------------2.注册------------------------start*/
    final void register(String nickname, final String phone, final String pwd) {
        // Called from the SMS callback after the code is accepted; the register button stays
        // disabled until the server answers.
        mLoadDialog.show(LoginActivity.this);
        mTvBtnRegister.setEnabled(false);
        AjaxParams paramMap = new AjaxParams();
        paramMap.put("mobile", phone);
        paramMap.put("pwd", pwd);
        // All spaces are removed from the nickname, so "Tom Lee" is sent as "TomLee"; the password
        // is sent as entered.
        paramMap.put("memberName", nickname.replaceAll(" ", ""));
        HttpUtils.post(UrlBuilder.buildUrl("member", "register", paramMap), paramMap,
                new HttpUtils.HttpCallback() {

                    @Override
                    public void onSuccess(String content) {
                        mLoadDialog.dismiss();
                        mTvBtnRegister.setEnabled(true);
                        if (!TextUtils.isEmpty(content)) {
                            ResponseResult result = ResponseParser.parse(content);
                            // On success the server message is shown and login runs with the same
                            // phone and password, which saves the user and closes the screen.
                            if ("000".equals(result.getCode())) {
                                ToastUtils.show(result.getMessage());
                                // 注册成功后直接登录
                                login(phone, pwd);
                            } else {
                                ToastUtils.show(result.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        mLoadDialog.dismiss();
                        mTvBtnRegister.setEnabled(true);
                    }
                });
    }

    // -------------------------注册--------------------------------end

    // ------------------------新浪微博login------------------------------start

    /**
     * 新浪微博第三方登录
     */
    private void authorizeFromSinaWeiBo() {
        // 初始化SDK
        ShareSDK.initSDK(this, ConfigLoader.getShareKey());
        // Platform settings are rebuilt and re-applied on every tap with the configured Weibo key
        // and secret before the platform object is fetched.
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        //id，必须唯一标识各个平台
        hashMap.put("Id", "1");
        hashMap.put("SortId", "1");
        hashMap.put("AppKey", ConfigLoader.getSinaKey());
        hashMap.put("AppSecret", ConfigLoader.getSinaSec());
        //授权回调页地址
        hashMap.put("RedirectUrl", "http://sns.whalecloud.com/sina2/callback");
        //是否使用客户端分享
        hashMap.put("ShareByAppClient", "true");
        //是否启用
        hashMap.put("Enable", "true");
        ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, hashMap);
        Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        // An existing valid authorization is removed first, so every tap goes through a fresh
        // authorization and onComplete reads new profile data.
        if (sinaWeibo.isValid()) {
            sinaWeibo.removeAccount(true);
        }
        sinaWeibo.SSOSetting(false);
        sinaWeibo.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                mLoadDialog.dismiss();
                // Errors during authorization are only logged; errors for any other action show
                // the cancel toast.
                if (i == Platform.ACTION_AUTHORIZING) {
                    Log.e(TAG, "SinaWeibo --> onError --> " + throwable.toString() + "," + platform.getDb().getUserId() + "," + platform.getDb().getUserName() + "," + platform.getDb().getUserGender());
                } else {
                    ToastUtils.show("用户取消授权");
                }
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                mLoadDialog.dismiss();
                //userId,userName,UserIcon,userGender
                String userId = platform.getDb().getUserId();
                String userName = platform.getDb().getUserName();
                // Weibo profile icon is read from the "iconurl" key, while QQ and WeChat below
                // read "icon".
                String userIcon = platform.getDb().get("iconurl");
                String userGender = platform.getDb().getUserGender();
                Log.e(TAG, "SinaWeibo --> " + userId + " --> " + platform.getDb().getUserName() + " --> " + userName
                        + " --> " + userIcon + " --> " + userGender);
                //登录
                sinaWeiBoLogin(userId, userName, userIcon, userGender);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                mLoadDialog.dismiss();
                ToastUtils.show("用户取消授权");
            }
        });
        // The dialog is shown just before authorize; every listener callback dismisses it, and
        // sinaWeiBoLogin shows it again for the server call.
        mLoadDialog.show(LoginActivity.this);
        sinaWeibo.authorize();
    }

    final void sinaWeiBoLogin(String userId, String userName, String userIcon, String userGender) {
        LogUtils.logDebug(TAG, "sinaWeiBoLogin --> " + userId + "," + userName + "," + userIcon + "," + userGender);
        // Unlike the QQ and WeChat paths, this call is made even when userId is empty.
        mLoadDialog.show(LoginActivity.this);
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
        paramMap.put("nickname", userName);
        paramMap.put("openid", userId);
        paramMap.put("avatar", userIcon);
        // Gender "f" is sent as "1"; any other value, including null, is sent as "2", so "m" gives
        // "2".
        paramMap.put("gender", "f".equals(userGender) ? "1" : "2");
        HttpUtils.get(UrlBuilder.buildUrl("member", "sinaLogin", paramMap),
                new HttpUtils.HttpCallback() {

                    @Override
                    public void onSuccess(String content) {
                        mLoadDialog.dismiss();
                        if (!TextUtils.isEmpty(content)) {
                            ResponseResult result = ResponseParser.parse(content);
                            if ("000".equals(result.getCode())) {

                                // Third-party success sets the same logged-in flag as password
                                // login, marks the last login as third-party and stores the
                                // platform name.
                                PreferenceHelper.putBoolean("is_logined", true);
                                PreferenceHelper.putBoolean("is_third_login_last", true);
                                PreferenceHelper.putString("third_login_type", SinaWeibo.NAME);
                                // 保存用户
                                UserInfo user = ResponseParser.toUserInfo(result);
                                PreferenceHelper.saveUser(user); // 保存登录用户信息
                                finish();
                            } else {
                                ToastUtils.show(result.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        mLoadDialog.dismiss();
                    }
                });
    }

    // -------------------新浪微博login---------------------------end

    // ------------------------QQlogin------------------------------start

    /**
     * QQ第三方登录
     */
    private void authorizeFromQQ() {
        // 初始化SDK
        ShareSDK.initSDK(this, ConfigLoader.getShareKey());
        // QQ uses its configured app id and key; setup, account removal and authorization follow
        // the same steps as the Weibo flow.
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("Id", "7");
        hashMap.put("SortId", "7");
        hashMap.put("AppId", ConfigLoader.getQqId());
        hashMap.put("AppKey", ConfigLoader.getQqKey());
        //是否使用客户端分享
        hashMap.put("ShareByAppClient", "true");
        //是否启用
        hashMap.put("Enable", "true");
        //设置平台信息
        ShareSDK.setPlatformDevInfo(QQ.NAME, hashMap);
        //创建对应平台实例对象
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        if (qq.isValid()) {
            qq.removeAccount(true);
        }
        qq.SSOSetting(false);
        //认证活动监听
        qq.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                mLoadDialog.dismiss();
                if (i == Platform.ACTION_AUTHORIZING) {
                    Log.e(TAG, "QQ --> onError --> " + throwable.toString() + "," + platform.getDb().getUserId() + "," + platform.getDb().getUserName() + "," + platform.getDb().getUserGender());
                } else {
                    ToastUtils.show("用户取消授权");
                }
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                mLoadDialog.dismiss();
                //userId,userName,UserIcon,userGender
                String userId = platform.getDb().getUserId();
                String userName = platform.getDb().getUserName();
                // Profile icon comes from the "icon" key of the platform database.
                String userIcon = platform.getDb().get("icon");
                String userGender = platform.getDb().getUserGender();
                Log.e(TAG, "QQ --> " + userId + " --> " + platform.getDb().getUserName() + " --> " + userName
                        + " --> " + userIcon + " --> " + userGender);
                //登录
                qqLogin(userId, userName, userIcon, userGender);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                mLoadDialog.dismiss();
                ToastUtils.show("用户取消授权");
            }
        });
        mLoadDialog.show(LoginActivity.this);
        //授权
        qq.authorize();
    }

    final void qqLogin(String userId, String userName, String userIcon, String userGender) {
        LogUtils.logDebug(TAG, "qqLogin --> " + userId + "," + userName + "," + userIcon + "," + userGender);
        // Nothing happens when the platform returned no user id: no dialog, no request and no
        // message.
        if (!TextUtils.isEmpty(userId)) {
            mLoadDialog.show(LoginActivity.this);
            LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
            paramMap.put("nickname", userName);
            paramMap.put("openid", userId);
            paramMap.put("avatar", userIcon);
            // Same gender mapping as the Weibo path: "f" becomes "1", everything else "2".
            paramMap.put("gender", "f".equals(userGender) ? "1" : "2");
            HttpUtils.get(UrlBuilder.buildUrl("member", "tencentLogin", paramMap),
                    new HttpUtils.HttpCallback() {

                        @Override
                        public void onSuccess(String content) {
                            mLoadDialog.dismiss();
                            if (!TextUtils.isEmpty(content)) {
                                ResponseResult result = ResponseParser.parse(content);
                                if ("000".equals(result.getCode())) {

                                    PreferenceHelper.putBoolean("is_logined", true);
                                    PreferenceHelper.putBoolean("is_third_login_last", true);
                                    PreferenceHelper.putString("third_login_type", QQ.NAME);
                                    // 保存用户
                                    UserInfo user = ResponseParser.toUserInfo(result);
                                    PreferenceHelper.saveUser(user); // 保存登录用户信息
                                    finish();
                                } else {
                                    ToastUtils.show(result.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onFail(String message) {
                            mLoadDialog.dismiss();
                        }
                    });
        }
    }

    // ---------------QQlogin---------------------------end

    // ------------------------WeChatlogin------------------------------start

    /**
     * 微信第三方登录
     */
    private void authorizeFromWeChat() {
        // 初始化SDK
        ShareSDK.initSDK(this, ConfigLoader.getShareKey());
        // WeChat settings use the configured app id and secret; the platform is then fetched with
        // this activity as context.
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("Id", "4");
        hashMap.put("SortId", "4");
        hashMap.put("AppId", ConfigLoader.getWechatId());
        hashMap.put("AppSecret", ConfigLoader.getWechatKey());
        hashMap.put("BypassApproval", "false");
        hashMap.put("Enable", "true");
        //设置平台信息
        ShareSDK.setPlatformDevInfo(Wechat.NAME, hashMap);
        Platform wetChat = ShareSDK.getPlatform(LoginActivity.this, Wechat.NAME);
        if (wetChat.isValid()) {
            wetChat.removeAccount(true);
        }
        wetChat.SSOSetting(false);
        wetChat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                mLoadDialog.dismiss();
                if (i == Platform.ACTION_AUTHORIZING) {
                    Log.e(TAG, "WeChat --> onError --> " + throwable.toString() + "," + platform.getDb().getUserId() + "," + platform.getDb().getUserName() + "," + platform.getDb().getUserGender());
                } else {
                    ToastUtils.show("用户取消授权");
                }
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                mLoadDialog.dismiss();
                String openid = platform.getDb().getUserId();
                String nickname = platform.getDb().getUserName();
                // WeChat also supplies a unionid, which is sent to the server alongside the
                // openid.
                String unionid = platform.getDb().get("unionid");
                String avatar = platform.getDb().get("icon");
                String gender = platform.getDb().getUserGender();
                Log.e(TAG, "WeChat --> " + platform.getDb().getUserId() + " --> " + platform.getDb().getUserName() + " --> " + platform.getDb().getUserGender() + " --> " + platform.getDb().get("unionid") + " --> " + platform.getDb().get("icon"));
                weChatLogin(openid, unionid, nickname, avatar, gender);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                mLoadDialog.dismiss();
                ToastUtils.show("用户取消授权");
            }
        });
        mLoadDialog.show(LoginActivity.this);
        wetChat.authorize();
    }

    final void weChatLogin(String openid, String unionid, String nickname, String avatar, String gender) {
        LogUtils.logDebug(TAG, "wetChatLogin --> " + openid + "," + nickname + "," + avatar + "," + gender);
        // An empty openid skips the server login entirely, the same rule the QQ path applies to
        // userId.
        if (!TextUtils.isEmpty(openid)) {
            mLoadDialog.show(LoginActivity.this);
            LinkedHashMap<String, String> paramMap = new LinkedHashMap<String, String>();
            paramMap.put("openid", openid);
            paramMap.put("nickname", nickname);
            paramMap.put("unionid", unionid);//可选
            paramMap.put("avatar", avatar);//可选
            paramMap.put("gender", "f".equals(gender) ? "1" : "2");//可选
            // WeChat login posts to the same "tencentLogin" action as QQ, adding the unionid
            // parameter.
            HttpUtils.get(UrlBuilder.buildUrl("member", "tencentLogin", paramMap),
                    new HttpUtils.HttpCallback() {

                        @Override
                        public void onSuccess(String content) {
                            mLoadDialog.dismiss();
                            if (!TextUtils.isEmpty(content)) {
                                ResponseResult result = ResponseParser.parse(content);
                                if ("000".equals(result.getCode())) {
                                    PreferenceHelper.putBoolean("is_logined", true);
                                    PreferenceHelper.putBoolean("is_third_login_last", true);
                                    // The platform is stored as the literal "Wechat" here, while
                                    // the other two flows store their platform NAME constants.
                                    PreferenceHelper.putString("third_login_type", "Wechat");
                                    // 保存用户
                                    PreferenceHelper.saveUser(ResponseParser.toUserInfo(result)); // 保存登录用户信息
                                    finish();
                                } else {
                                    ToastUtils.show(result.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onFail(String message) {
                            mLoadDialog.dismiss();
                        }
                    });
        }
    }

    // -----------------WeChatlogin-----------------------end

    /**
     * 验证码倒计时
     */
    final void countdownVerifyBtn() {
        // The first tick runs one second after the code request succeeds; each tick reposts itself
        // on mVerifyHandler.
        mVerifyHandler.postDelayed(new Runnable() {
            // Shows 120 down to 0, one number per second; the tick after 0 finds -1 and restores
            // the button, about 122 seconds in all.
            int number = 120;

            @Override
            public void run() {
                // A destroyed activity also takes the else branch, so the loop always ends by
                // restoring the label rather than rescheduling.
                if (number >= 0 && !isActivityDestroy) {
                    mTvBtnVerify.setText(String.valueOf(number--));
                    mVerifyHandler.postDelayed(this, 1000);
                } else {
                    // Restores the verify label from resources and re-enables the button that
                    // getSmsVerify disabled.
                    mTvBtnVerify.setText(getResources().getString(R.string.verify));
                    mTvBtnVerify.setEnabled(true);
                }
            }
        }, 1000);
    }

    // 切换登录
    final void switchLogin() {
        // MOVING is set before the animations start so onClick ignores both tabs until the tab
        // animation ends and sets LOGIN.
        mCurrentTab = Tab.MOVING;
        // The tab width is read at switch time; if the label is 180 px wide, the indicator moves
        // from -180 back to 0.
        mTabWidth = mTvLogin.getWidth();
        ObjectAnimator tabAnim = ObjectAnimator.ofFloat(mViewTab, "translationX", -mTabWidth, 0);
        tabAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mViewRegister.setVisibility(View.GONE); //在动画结束时设置视图控件为GONE
                mCurrentTab = Tab.LOGIN;
            }
        });
        tabAnim.setDuration(500).start();
        // The register panel's width is cached only if switchRegister has not already cached the
        // login panel's width.
        if (mContentWidth == 0) {
            mContentWidth = mViewRegister.getWidth();
        }
        // The register panel slides right by the content width, for example from 0 to 720 px on a
        // 720 px panel, then is hidden.
        ObjectAnimator contentAnim = ObjectAnimator.ofFloat(mViewRegister, "translationX",
                0, mContentWidth);
        contentAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mViewRegister.setVisibility(View.GONE); //在动画结束时设置视图控件为GONE
                // The login panel was left shifted by -mContentWidth by switchRegister, so it is
                // reset to 0 before being shown again.
                mViewLogin.setTranslationX(0); //移回上次滑出的登录视图
                mViewLogin.setVisibility(View.VISIBLE); //在动画结束时设置视图控件为VISIBLE
            }
        });
        contentAnim.setDuration(500).start();
    }

    /*切换注册模块*/
    private void switchRegister() {
        // Mirrors switchLogin: MOVING blocks taps until the tab animation ends and sets REGISTER.
        mCurrentTab = Tab.MOVING;
        mTabWidth = mTvRegister.getWidth();
        // The indicator moves from 0 to minus the register label width, the opposite of the path
        // switchLogin takes.
        ObjectAnimator tabAnim = ObjectAnimator.ofFloat(mViewTab, "translationX", 0, -mTabWidth);
        tabAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mViewLogin.setVisibility(View.GONE); //在动画结束时设置视图控件为GONE
                mCurrentTab = Tab.REGISTER;
            }
        });
        tabAnim.setDuration(500).start();
        // Caches the login panel's width unless switchLogin already cached the register panel's
        // width.
        if (mContentWidth == 0) {
            mContentWidth = mViewLogin.getWidth();
        }
        // The login panel slides left by the full content width; the register panel only appears
        // once this slide finishes.
        ObjectAnimator contentAnim = ObjectAnimator.ofFloat(mViewLogin, "translationX",
                0, -mContentWidth);
        contentAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mViewLogin.setVisibility(View.GONE); //在动画结束时设置视图控件为GONE
                // The register panel may still be shifted right from a previous switchLogin, so
                // its translation is reset before it becomes visible.
                mViewRegister.setTranslationX(0); //移回上次滑出的注册视图
                mViewRegister.setVisibility(View.VISIBLE); //在动画结束时设置视图控件为VISIBLE
            }
        });
        contentAnim.setDuration(500).start();
    }
}
