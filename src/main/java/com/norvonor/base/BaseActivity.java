/*
 * Base activity that applies each subclass's translucent status bar choice, reports page start and
 * end to MobclickAgent, and tracks whether the app is in the foreground through the static
 * IApp.isAppInForeground flag. onResume sets the flag to true and clears the launcher badge and
 * its stored count. onStop sets it to false only when the process is no longer a foreground
 * process. onRestart opens a welcome screen when the app has been in the background longer than
 * the timeout.
 */
package com.norvonor.base;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.norvonor.badge.BadgeManager;
import com.norvonor.theme.ConfigLoader;
import com.norvonor.util.LogUtils;
import com.norvonor.util.PreferenceHelper;
import com.umeng.analytics.MobclickAgent;
import com.norvavel.tormemex.Welcome2Activity;
import com.norvavel.tormemex.WelcomeActivity;

import java.util.List;

public abstract class BaseActivity extends FragmentActivity {

    public static final String TAG = "BaseActivity";

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000.
     */
    private static final long BACKGROUND_TIME_OUT = 86400000;   //24小时

    //是否让系统状态栏半透明
    protected abstract boolean letSystemBarTranslucent();

    //设置友盟统计界面名
    protected abstract String setYouMengPageName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus(letSystemBarTranslucent());
    }

    @SuppressLint("InlinedApi")
    protected void setTranslucentStatus(boolean on) {
        // FLAG_TRANSLUCENT_STATUS exists from KitKat on; older versions leave the window
        // unchanged.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page name from the subclass must match the one passed to onPageStart in onResume.
        MobclickAgent.onPageEnd(setYouMengPageName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(setYouMengPageName());
        MobclickAgent.onResume(this);

        //进入前台
        if (!IApp.isAppInForeground) {
            IApp.isAppInForeground = true;
            LogUtils.logInfo(TAG, "app进入前台");

            //重新应用显示推送数量
            BadgeManager.resetBadge(this.getApplicationContext());
            PreferenceHelper.putInt("app_badge_number", 0);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        //进入后台
        if (IApp.isAppInForeground && !this.isAppOnForeground()) {
            IApp.isAppInForeground = false;
            LogUtils.logInfo(TAG, "app进入后台");
        }
    }

    @Override
    protected void onRestart() {
        long stopTime = IApp.getInstance().getStopTime();
        // A stop time of 0 means no recorded stop, e.g. after any activity was destroyed;
        // otherwise a gap of more than a day plus a known top activity trigger the restart.
        if (stopTime != 0 && System.currentTimeMillis() - stopTime > BACKGROUND_TIME_OUT
                && IApp.getInstance().getTopActivity() != null) {
            LogUtils.logDebug(TAG, "background time out !! restart app !!");
            Class<?> welcomeActivityClass = WelcomeActivity.class;
            // Three configured app names use the second welcome activity instead.
            if ("中医先生".equals(ConfigLoader.getAppName()) || "猫米会计".equals(ConfigLoader.getAppName())
                    || "标视学院".equals(ConfigLoader.getAppName())){
                welcomeActivityClass = Welcome2Activity.class;
            }

            Intent intent = new Intent(IApp.getInstance().getTopActivity(), welcomeActivityClass);
            intent.putExtra("isRestartMain", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        super.onRestart();
    }

    public boolean isAppOnForeground() {
        //本应用进程是否处于前台
        ActivityManager am = (ActivityManager) this.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = this.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        // getRunningAppProcesses may return null, which is treated as not being in the foreground.
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
