/*
 * Chooses a badge implementation by launcher package. HtcBadger is returned when its supported
 * list contains the package; otherwise an anonymous fallback re-posts the notification and ignores
 * both badge numbers.
 */
package com.norvonor.badge;

import android.app.Notification;
import android.content.Context;

import com.norvonor.badge.htc.HtcBadger;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：按桌面包名选择角标实现，没有匹配时只更新通知
 */
public class BadgerFactory {

    public static Badger getBadger(String launcherPackage) {
        Badger htc = new HtcBadger();
        if (htc.getSupportedLaunchers().contains(launcherPackage)) {
            return htc;
        }
        return new Badger() {
            @Override
            public void updateCount(Context context, Notification notification, int notificationId,
                                    int handleDefaultBadgeNumber, int badgeNum) {
                updateNotification(notification, notificationId, context);
            }

            @Override
            public List<String> getSupportedLaunchers() {
                // The fallback supports no launchers and returns a new empty list on each call.
                return new ArrayList<>();
            }
        };
    }
}
