/*
 * Base for launcher badge implementations. Subclasses set a count and name the launcher packages
 * they support. The shared helpers post the notification and find this app's launcher activity.
 */
package com.norvonor.badge;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * 功能描述：桌面角标的基类
 */
public abstract class Badger {

    public abstract void updateCount(Context context, Notification notification, int notificationId,
                                     int handleDefaultBadgeNumber, int badgeNum);

    public abstract List<String> getSupportedLaunchers();

    protected void updateNotification(Notification notification, int notificationId, Context context) {
        // A null notification posts nothing.
        if (notification == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(notificationId, notification);
    }

    /**
     * 本应用启动Activity的类名，没有时返回null
     */
    protected String getLauncherActivity(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
        // When several launcher entries match, the first one is used; no match gives null.
        return infos.isEmpty() ? null : infos.get(0).activityInfo.name;
    }
}
