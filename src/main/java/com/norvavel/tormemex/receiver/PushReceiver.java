/*
 * Handles push SDK callbacks; only the notification-clicked and notification-shown callbacks do
 * anything. A click whose custom JSON has "post_id" opens TransparentActivity as an article. Any
 * other click brings the app forward. If there is no app instance or top activity, it starts a
 * welcome screen chosen by app name; if a welcome screen is already on top, it does nothing;
 * otherwise it relaunches the top activity's class. Each shown notification increments a stored
 * badge count and pushes it to the launcher badge.
 */
package com.norvavel.tormemex.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norvonor.badge.BadgeManager;
import com.norvonor.base.IApp;
import com.norvonor.theme.ConfigLoader;
import com.norvonor.util.LogUtils;
import com.norvonor.util.PreferenceHelper;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.norvavel.tormemex.TransparentActivity;
import com.norvavel.tormemex.Welcome2Activity;
import com.norvavel.tormemex.WelcomeActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**信鸽推送广播接收器
 */
public class PushReceiver extends XGPushBaseReceiver {
    public static final String TAG = "PushReceiver";

    @Override
    public void onDeleteTagResult(Context context, int arg0, String arg1) {
    }


    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String message) {
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        LogUtils.logDebug(TAG, "onNotifactionClickedResult -->");
        if (context == null || message == null) {
            return;
        }
        // Only the clicked action type is handled; any other action type leaves this method with
        // no effect.
        if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
            // 通知在通知栏被点击啦。。。。。
            // APP自己处理点击的相关动作
            String strCustomContent=message.getCustomContent();
            // Stays false when the content is empty, is not valid JSON, or lacks "post_id", so
            // those clicks fall through to bringing the app forward.
            boolean isArticle=false;
            if (!TextUtils.isEmpty(strCustomContent)) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(strCustomContent);
                    if(jsonObject.has("post_id")){
                        String postId = new JSONObject(strCustomContent).getString(
                                "post_id");
                        // The stop time is recorded with the current time before the article
                        // screen is launched.
                        IApp.getInstance().setStopTime(System.currentTimeMillis());
                        Intent toPostDetailIntent = new Intent(context,
                                TransparentActivity.class);
                        // The receiver's context is not an activity, so starting an activity from
                        // it needs FLAG_ACTIVITY_NEW_TASK.
                        toPostDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        toPostDetailIntent.putExtra("type", TransparentActivity.TYPE_ARTICE_CONTENT);
                        toPostDetailIntent.putExtra("id", postId);
                        context.startActivity(toPostDetailIntent);
                        isArticle=true;
                    }
                } catch (JSONException e) {
                }
            }

            if(!isArticle){
                IApp app=IApp.getInstance();
                Intent intent = new Intent();
                // Without an app instance there is no activity stack to resume, so a welcome
                // screen is started.
                if(app==null){
                    // The three listed app names use Welcome2Activity; every other name uses
                    // WelcomeActivity. The same choice is repeated below when there is no top
                    // activity.
                    if ("样例应用一".equals(ConfigLoader.getAppName())
                            || "样例应用二".equals(ConfigLoader.getAppName())
                            || "样例应用三".equals(ConfigLoader.getAppName())) {
                        intent.setClass(context, Welcome2Activity.class);
                    } else {
                        intent.setClass(context, WelcomeActivity.class);
                    }
                    // CLEAR_TOP removes any activities above an existing instance of the welcome
                    // screen in its task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }else{
                    Activity lastActity=app.getTopActivity();
                    if(lastActity==null){
                        if ("样例应用一".equals(ConfigLoader.getAppName())
                                || "样例应用二".equals(ConfigLoader.getAppName())
                                || "样例应用三".equals(ConfigLoader.getAppName())) {
                            intent.setClass(context, Welcome2Activity.class);
                        } else {
                            intent.setClass(context, WelcomeActivity.class);
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }else{
                        // Returning here starts no intent at all, so a welcome screen is not
                        // stacked on itself.
                        if(lastActity instanceof WelcomeActivity||lastActity instanceof Welcome2Activity){
                            // the welcome screen is already in front
                            return;
                        }else{
                        	intent.setClass(lastActity, lastActity.getClass());
                        	// SINGLE_TOP keeps a new instance from being created when this
                        	// activity is already on top; the existing one receives the intent
                        	// instead.
                        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        }
                    }
                }
            
                context.startActivity(intent);
            }
        }
    }


    @Override
    public void onNotifactionShowedResult(Context context,
                                          XGPushShowedResult message) {
        if (context == null || message == null) {
            return;
        }
        LogUtils.logDebug(TAG, "onNotifactionShowedResult -->");
        LogUtils.logDebug(TAG, message.toString());
        // The count defaults to 0, so the first shown notification gives 1; a stored 4 becomes 5.
        // This class only increments the count.
        int newBadge=PreferenceHelper.getInt("app_badge_number",0)+1;
        PreferenceHelper.putInt("app_badge_number", newBadge);
        // The new count is passed in both count positions, and the application context is used
        // because the receiver context may be short-lived.
        BadgeManager.updateBadge(null, 100,
                IApp.getInstance().getApplicationContext(), newBadge, newBadge);
    }
}
