/*
 * Badger for the launcher named in getSupportedLaunchers. It updates the notification through the
 * base class, then, when a launcher activity can be found for this app, broadcasts the count
 * twice: once keyed by the activity's flattened component name and once keyed by the package name.
 */
package com.norvonor.badge.htc;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.norvonor.badge.Badger;

import java.util.Arrays;
import java.util.List;

/**
 * 功能描述：HTC手机app桌面角标
 */
public class HtcBadger extends Badger {
    @Override
    public void updateCount(Context context, Notification notification, int notificationId,
                            int handleDefaultBadgeNumber, int badgeNum) {
        updateNotification(notification, notificationId, context);
        // Without a launcher activity there is no component to name, so no broadcast is sent; the
        // notification update above still happens.
        if(getLauncherActivity(context) != null) {
            ComponentName cn = new ComponentName(context.getPackageName(), getLauncherActivity(context));
            Intent setNotificationIntent = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
            setNotificationIntent.putExtra("com.htc.launcher.extra.COMPONENT", cn.flattenToShortString());
            setNotificationIntent.putExtra("com.htc.launcher.extra.COUNT", badgeNum);
            context.sendBroadcast(setNotificationIntent);

            Intent updateShortcutIntent = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
            updateShortcutIntent.putExtra("packagename", context.getPackageName());
            updateShortcutIntent.putExtra("count", badgeNum);
            context.sendBroadcast(updateShortcutIntent);
        }

    }

    @Override
    public List<String> getSupportedLaunchers() {
        return Arrays.asList(
                        "com.htc.launcher"
        );
    }
}
