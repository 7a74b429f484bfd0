/*
 * Application subclass that holds the single instance, the activity stack and the background stop
 * time that the lifecycle listener and BaseActivity read. onCreate sets the instance first and
 * registers the lifecycle callbacks. It then loads configuration and preferences before anything
 * reads them, registers for push only when the stored preference allows, saves the screen size to
 * preferences and starts the X5 web kernel setup.
 */
package com.norvonor.base;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;

import com.norvonor.theme.ConfigLoader;
import com.norvonor.util.FontUtils;
import com.norvonor.util.LogUtils;
import com.norvonor.util.PreferenceHelper;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;

import java.util.EmptyStackException;
import java.util.Stack;

public class IApp extends Application {

    private static IApp instance = null;

    //app进入后台时间
    long stopTime = 0;

    //判断app是否在前台
    public static boolean isAppInForeground = true;

    public static IApp getInstance() {
        return instance;
    }

    //当前Activity栈
    Stack<Activity> activityStack = new Stack<>();

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleListener(this);

    @Override
    public void onCreate() {
        // Set first so getInstance returns this app for the rest of startup.
        instance = this;
        super.onCreate();

        registerActivityLifecycleCallbacks(lifecycleCallbacks);
        ConfigLoader.load(this);
        PreferenceHelper.init(this);

        //字体改变
        FontUtils.init(this);

        //是否需要push
        if (PreferenceHelper.getBoolean("is_need_push", true)) {
            XGPushManager.registerPush(getApplicationContext());
        }


        //获取屏幕大小
        DisplayMetrics metrics = new DisplayMetrics();
        metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        LogUtils.logInfo("IApp", "phone screen : (" + screenWidth + "," + screenHeight + ")");
        PreferenceHelper.putInt("screen_width", screenWidth);
        PreferenceHelper.putInt("screen_height", screenHeight);


        //取消Activity统计
        MobclickAgent.openActivityDurationTrack(false);


        initX5Environment();
    }

    private void initX5Environment() {

        /**
         * 设置X5初始化完成的回调接口
         */
        X5InitCallback preInitCB = new X5InitCallback(this);

        /**
         * 设置X5的内核下载监听
         */
        QbSdk.setTbsListener(new TbsStateListener(this));

        QbSdk.initX5Environment(this.getApplicationContext(), preInitCB);
    }


    public Activity getTopActivity() {
        Activity activity = null;
        try {
            // peek throws on an empty stack; the catch turns that into a null result.
            activity = activityStack.peek();
        } catch (EmptyStackException e) {
        }
        return activity;
    }

    public long getStopTime() {
        return stopTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }
}
