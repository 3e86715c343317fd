/*
 * Reports and clears critical environment errors. report() logs the error, posts a high-priority
 * error notification, saves the error as JSON under "lastError" in the service preferences and
 * sends a "turn_off" command. clear() cancels that notification and removes the saved error.
 * Notification id 3 ties the two together, and the saved error is what ApplicationStatusMonitor
 * shows while the service is stopped.
 */
package cyvatro.sensorautorotation.processes.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import cyvatro.sensorautorotation.R;
import cyvatro.sensorautorotation.errors.EnvironmentError;
import cyvatro.sensorautorotation.notifications.NotificationBuilderCompat;
import cyvatro.sensorautorotation.notifications.NotificationBuilderFactory;
import cyvatro.sensorautorotation.values.ApplicationCommand;

public abstract class EnvironmentErrorManager {
    public static void report(Context context, EnvironmentError error) {
        // Report a critical error and stop the application.

        Log.w(EnvironmentError.class.getSimpleName(),
                error.getSummary() + ". " + error.getClass().getSimpleName() + ": " + error.logMessage());
        postNotification(context, error);
        // Saved before the turn-off command goes out, so the stopped service's status already
        // carries the error.
        ServiceSettings.getSharedPreferences(context).edit()
                .putString("lastError", error.toJson())
                .apply();
        new ApplicationCommand("turn_off").send(context);
    }

    public static void clear(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(3);
        ServiceSettings.getSharedPreferences(context).edit().remove("lastError").apply();
    }

    private static void postNotification(Context context, EnvironmentError error) {
        // Dismissing the notification sends a "clear_error" command; FLAG_CANCEL_CURRENT replaces
        // any earlier pending intent with request code 14.
        PendingIntent clearErrorIntent = PendingIntent.getBroadcast(context, 14, new ApplicationCommand("clear_error").asIntent(context), PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationBuilderCompat builder = NotificationBuilderFactory.create(context)
                .setSmallIcon(R.drawable.notification_error)
                .setContentIntent(error.showError(context))

                .setContentTitle(error.getSummary())
                .setContentText(context.getText(R.string.app_disabled_view_error))

                .setDeleteIntent(clearErrorIntent)

                .setTicker(error.getSummary())

                .setPriority(Notification.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_ERROR)
                .setChannelId("errors")
                ;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Empty vibration pattern. From Android 8 on, notification channels control this.
            builder.setVibrate(new long[0]);
        }

        Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with id 3 replaces any earlier error notification.
        notificationManager.notify(3, notification);
    }
}
