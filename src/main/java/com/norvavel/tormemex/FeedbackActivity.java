/*
 * Sends a feedback message with the user's email and device model to the server, and keeps unsent
 * text as a draft. The send button checks the trimmed text, shows the loading dialog and issues
 * one GET request. Its callback closes the dialog and either reports failure or clears both fields
 * and closes the screen. onStart refills the fields from preferences and onStop writes them back,
 * so text survives leaving the screen until a send succeeds.
 */
package com.norvavel.tormemex;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvonor.dialog.LoadingDialog;
import com.norvonor.theme.AppVariant;
import com.norvonor.util.FontUtils;
import com.norvonor.util.HttpUtils;
import com.norvonor.util.PreferenceHelper;
import com.norvonor.util.ResponseParser;
import com.norvonor.util.ToastUtils;
import com.norvonor.util.UrlBuilder;
import com.norvonor.widget.swipeback.SwipeBackActivity;

import java.util.LinkedHashMap;

public class FeedbackActivity extends SwipeBackActivity implements View.OnClickListener {
    public static final String TAG = "FeedbackActivity";

    EditText mEtFeedback, mEtEmail;

    LoadingDialog mLoadDialog = LoadingDialog.getInstance();

    @Override
    protected boolean letSystemBarTranslucent() {
        return true;
    }

    @Override
    protected String setYouMengPageName() {
        return "意见反馈";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        findViewById(R.id.layout).setBackgroundColor(AppVariant.getThemeColor());
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.tvBtnSend).setOnClickListener(this);
        mEtFeedback = (EditText) findViewById(R.id.etFeedback);
        mEtEmail = (EditText) findViewById(R.id.etEmail);

        FontUtils.setHiraginoBoldFont((TextView) findViewById(R.id.tvTitle));
        FontUtils.setHiraginoBoldFont((TextView) findViewById(R.id.tvBtnSend));
        FontUtils.setHiraginoFont(mEtFeedback);
        FontUtils.setHiraginoFont(mEtEmail);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:   finish();
                break;
            case R.id.tvBtnSend:    send();
                break;
        }
    }

    private void send() {
        final String feedBack = mEtFeedback.getText().toString().trim();
        final String email = mEtEmail.getText().toString().trim();
        // Feedback is checked before email, so with both blank only the empty-message toast shows.
        // Input made only of whitespace counts as blank after trim.
        if(TextUtils.isEmpty(feedBack)) {
            ToastUtils.show("不能发送空消息");
            return;
        } else if(TextUtils.isEmpty(email)) {
            ToastUtils.show("邮箱必须填写哦");
            return;
        } else {
            mLoadDialog.show(this);
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            // Spaces in the model name become hyphens; for example, "A B C" becomes "A-B-C".
            params.put("phone_model", Build.MODEL.replaceAll(" ", "-"));
            params.put("feedback", feedBack);
            params.put("email", email==null ? "" : email);

            HttpUtils.get(UrlBuilder.buildUrl("feedback", "addfeedback", params), new HttpUtils.HttpCallback() {
                @Override
                public void onSuccess(String resultStr) {
                    mLoadDialog.dismiss();
                    String code = ResponseParser.parse(resultStr).getCode();
                    // Only the code "000" counts as sent; any other code shows the retry toast and
                    // keeps the input.
                    if("000".equals(code)) {
                        ToastUtils.show("发送成功");
                        // The fields are emptied before finish so that onStop, which runs as the
                        // screen closes, stores empty drafts instead of the text just sent.
                        mEtFeedback.setText("");
                        mEtEmail.setText("");
                        finish();
                    } else {
                        ToastUtils.show("发送失败，请重试");
                    }
                }

                @Override
                public void onFail(String error) {
                    // A network failure keeps the input, so onStop saves it as a draft for a
                    // retry.
                    mLoadDialog.dismiss();
                    ToastUtils.show("发送失败，请重试");
                }
            });
        }
    }

    // keep unsent input as a draft between visits
    @Override
    protected void onStop() {
        super.onStop();
        // Drafts are saved trimmed, so leading and trailing spaces are lost when onStart reads
        // them back.
        PreferenceHelper.putString("sp_feedback", mEtFeedback.getText().toString().trim());
        PreferenceHelper.putString("sp_email", mEtEmail.getText().toString().trim());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate and on every return to the screen, replacing the fields with the
        // last saved draft.
        mEtFeedback.setText(PreferenceHelper.getString("sp_feedback"));
        mEtEmail.setText(PreferenceHelper.getString("sp_email"));
    }
}
