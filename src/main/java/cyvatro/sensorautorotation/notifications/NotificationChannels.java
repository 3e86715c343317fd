/*
 * Brings the app's notification channels in line with a fixed list on Android O and later. It
 * creates or updates three channels, then deletes any existing channel whose id is not in that
 * list. CurrentProcess.onCreate calls it in every process start on those versions, so repeated
 * runs must be harmless.
 */
package cyvatro.sensorautorotation.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

import cyvatro.sensorautorotation.R;

public abstract class NotificationChannels {
    public static void setup(Context context) {
        Log.i(NotificationChannels.class.getSimpleName(), "Configuring notification channels");

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        List<NotificationChannel> targetChannels = buildTargetChannels(context);

        // For an id that already exists, the system updates it instead of duplicating it, and it
        // keeps settings the user has changed.
        notificationManager.createNotificationChannels(targetChannels);

        // Runs after creation, so the fetched list already holds the target channels, and the id
        // check keeps them.
        deleteRemovedChannels(targetChannels, notificationManager);
    }

    private static List<NotificationChannel> buildTargetChannels(Context context) {
        // Controls: default importance, no launcher badge, and hidden on the lock screen.
        NotificationChannel controls = new NotificationChannel(
                "controls",
                context.getText(R.string.notification_channel_controls),
                NotificationManager.IMPORTANCE_DEFAULT);
        controls.setShowBadge(false);
        controls.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

        // Upgrades are low importance; errors below are high importance. Both are public on the
        // lock screen.
        NotificationChannel upgrades = new NotificationChannel(
                "upgrades",
                context.getText(R.string.notification_channel_upgrades),
                NotificationManager.IMPORTANCE_LOW);
        upgrades.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        NotificationChannel errors = new NotificationChannel(
                "errors",
                context.getText(R.string.notification_channel_errors),
                NotificationManager.IMPORTANCE_HIGH);
        errors.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        return Arrays.asList(controls, upgrades, errors);
    }

    /**
     * Matches by id only with a nested loop. Example: existing "controls" and "old" against the
     * three targets deletes only "old".
     */
    private static void deleteRemovedChannels(List<NotificationChannel> targetChannels, NotificationManager notificationManager) {
        List<NotificationChannel> currentChannels = notificationManager.getNotificationChannels();

        for (NotificationChannel existingChannel : currentChannels) {
            boolean isInTargetChannels = false;

            for (NotificationChannel targetChannel : targetChannels) {
                if (targetChannel.getId().equals(existingChannel.getId())) {
                    isInTargetChannels = true;
                    break;
                }
            }

            if (!isInTargetChannels) {
                notificationManager.deleteNotificationChannel(existingChannel.getId());
            }
        }
    }
}
