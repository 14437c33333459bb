/*
 * Posts notifications through the system manager. On Android O and later it creates the named
 * channel the first time that channel is used, with the channel id also serving as its visible
 * name.
 */
package com.branelor.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.branelor.App;

import java.util.concurrent.atomic.AtomicInteger;

/** Posts the app's notifications, each on a channel named by its id. */
public class NotificationHelper {
    /**
     * Shared by all callers; the atomic increment gives distinct ids across threads, starting at
     * 1.
     */
    private static final AtomicInteger lastId = new AtomicInteger();

    public static int nextNotificationId() {
        return lastId.incrementAndGet();
    }

    public static void showNotification(int id, Notification notification, String channelId) {
        NotificationManager manager = (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Older platforms have no channels, so this step is skipped there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(
                    new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(id, notification);
    }
}
