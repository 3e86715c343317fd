/*
 * Starting point for the app's notifications: a builder matched to the SDK version, preset with
 * the primary colour and public lock-screen visibility. The compat builder ignores both presets
 * below API 21.
 */
package cyvatro.sensorautorotation.notifications;

import android.app.Notification;
import android.content.Context;
import android.support.v4.content.ContextCompat;

import cyvatro.sensorautorotation.R;

public class NotificationBuilderFactory {
    public static NotificationBuilderCompat create(Context context) {
        return NotificationBuilderCompat.create(context)
                .setColor(ContextCompat.getColor(context, R.color.primary_500))
                .setVisibility(Notification.VISIBILITY_PUBLIC);
    }
}
