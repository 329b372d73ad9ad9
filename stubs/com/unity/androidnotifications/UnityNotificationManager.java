// Stand-in for Unity's UnityNotificationManager (not served): keeps builders by id and posts them.
package com.unity.androidnotifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class UnityNotificationManager {
    public static UnityNotificationManager j;
    public final Context a;
    public Class<?> c;
    public final Map<Integer, Notification.Builder> builders = new HashMap<>();

    public UnityNotificationManager(Context context) {
        this.a = context;
        j = this;
    }

    public Notification.Builder e(Integer id) {
        return builders.get(id);
    }

    public Notification a(Class<?> activity, Notification.Builder builder) {
        Intent open = new Intent(a, activity).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setContentIntent(PendingIntent.getActivity(a, 0, open, PendingIntent.FLAG_IMMUTABLE));
        return builder.build();
    }

    public void l(int id, Notification notification) {
        ((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }
}
