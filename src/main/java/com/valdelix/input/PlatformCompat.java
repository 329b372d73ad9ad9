/*
 * Builds notification builders, channels and channel groups, and sets colorizing, group alert
 * behavior and autofill importance, with API 26 framework calls. Each method forwards its
 * arguments to one constructor or setter and returns the result, and no state is kept between
 * calls.
 */
package com.valdelix.input;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

/**
 * Wrappers around Android 8.0 (API 26) APIs.
 */
public abstract class PlatformCompat {
    public static Notification.Builder createNotificationBuilder(final Context context, final String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static NotificationChannel createNotificationChannel(final int importance, final String channelId, final String channelName) {
        // Callers pass importance first, but the constructor takes id, name and then importance,
        // so the arguments are reordered here.
        return new NotificationChannel(channelId, channelName, importance);
    }

    public static NotificationChannelGroup createNotificationChannelGroup(final String groupId, final String groupName) {
        return new NotificationChannelGroup(groupId, groupName);
    }

    public static void enableColorized(final Notification.Builder builder) {
        builder.setColorized(true);
    }

    public static void setGroupAlertBehavior(final Notification.Builder builder, final int alertMode) {
        // The mode goes to the builder as given, with no range check here.
        builder.setGroupAlertBehavior(alertMode);
    }

    /** Excludes the field from autofill. */
    public static void disableAutofill(final EditText view) {
        view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
    }

    /** Includes the field in autofill. */
    public static void enableAutofill(final EditText view) {
        view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
    }
}
