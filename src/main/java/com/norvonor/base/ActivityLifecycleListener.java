/*
 * Lifecycle callbacks that keep IApp's activity stack and stop time in step with the activities.
 * Each created activity except XGPushActivity instances is pushed, and a destroyed one is removed
 * by searching from the top. When the top activity stops, the current time is stored for
 * BaseActivity.onRestart to measure time spent in the background.
 */
package com.norvonor.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.norvonor.util.DateTimeUtils;
import com.norvonor.util.LogUtils;
import com.tencent.android.tpush.XGPushActivity;

class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    final IApp app;

    ActivityLifecycleListener(IApp app) {
        this.app = app;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity == app.getTopActivity() || activity.equals(app.getTopActivity())) {
            app.setStopTime(System.currentTimeMillis());
            LogUtils.logDebug("IApp", "the top activity onStop time = " + DateTimeUtils.formatDateTime(app.getStopTime()));
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity,
                                            Bundle outState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Any destroyed activity clears the stop time, which turns off the timeout check in
        // onRestart until the top activity stops again.
        app.setStopTime(0);
        LogUtils.logDebug("IApp", "the top activity onStop time = 0");
        for (int i = app.activityStack.size() - 1; i >= 0; i--) {
            if (activity == app.activityStack.get(i) || activity.equals(app.activityStack.get(i))) {
                app.activityStack.remove(i);
                // Only the first match from the top is removed.
                break;
            }
        }
        LogUtils.logDebug("IApp", "activity stack size=" + app.activityStack.size());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (!(activity instanceof XGPushActivity)) app.activityStack.push(activity);
    }
}
