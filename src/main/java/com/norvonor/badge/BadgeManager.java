/*
 * Sets the app icon's badge count by sending it to a Badger chosen for the home-screen app.
 * updateBadge clamps the count, looks up the default launcher package, and creates the badger from
 * that package only on the first call; later calls reuse it even if the launcher changes.
 * resetBadge is updateBadge with no notification and a count of zero.
 */
package com.norvonor.badge;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：桌面角标通知管理类
 */
public class BadgeManager {

    private static final String TAG = BadgeManager.class.getSimpleName();
    private static List<Integer> interceptedNotification = new ArrayList<>();

    private static Badger notifier = null;

    public static void updateBadge(Notification notification, int notificationId, Context context, int handleDefaultBadgeNumber, int badgeNum) {
        int count = 0;
        if (badgeNum > 0) {
            // Counts above 99 become 99, and anything not positive stays 0, e.g. 150 gives 99 and
            // -3 gives 0.
            count = Math.max(0, Math.min(badgeNum, 99));
        }
        String currentHomePackage = getLauncherPackage(context);
        Log.d(TAG, "currentHomePackage:"+currentHomePackage);
        if (notifier == null) {
            notifier = BadgerFactory.getBadger(currentHomePackage);
        }
        notifier.updateCount(context, notification, notificationId, handleDefaultBadgeNumber, count);
    }

    public static void resetBadge(Context context) {
        updateBadge(null, 0, context, 0, 0);
    }


    private static String getLauncherPackage(Context context) {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        final ResolveInfo res = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return res != null ? res.activityInfo.packageName : "";
    }
}
