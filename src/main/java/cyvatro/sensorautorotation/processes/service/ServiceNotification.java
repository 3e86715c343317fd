/*
 * Builds the foreground notification for the running service from an
 * ApplicationStatus.RunningState. One builder is kept for the object's life. The constructor sets
 * the parts that never change, such as opening DashboardActivity on tap, the "controls" channel
 * and a hidden timestamp. build() overwrites the icon, progress, text and custom button view on
 * every call. The custom view holds three buttons, left side, turn off and right side, each tied
 * to an intent.
 */
package cyvatro.sensorautorotation.processes.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import cyvatro.sensorautorotation.R;
import cyvatro.sensorautorotation.notifications.NotificationBuilderCompat;
import cyvatro.sensorautorotation.notifications.NotificationBuilderFactory;
import cyvatro.sensorautorotation.notifications.NotificationButtons;
import cyvatro.sensorautorotation.notifications.NotificationStyles;
import cyvatro.sensorautorotation.processes.ui.dashboard.DashboardActivity;
import cyvatro.sensorautorotation.values.ApplicationCommand;
import cyvatro.sensorautorotation.values.ApplicationStatus;
import cyvatro.sensorautorotation.values.UserSide;

class ServiceNotification {
    private final Context context;
    private final NotificationBuilderCompat builder;

    private final int actionButtonColour;
    private final int unselectedButtonBackground;

    public ServiceNotification(Context context) {
        this.context = context;
        // Request code 1 with FLAG_CANCEL_CURRENT replaces any earlier dashboard pending intent;
        // NEW_TASK is set because the activity is launched from outside an activity.
        PendingIntent dashboardIntent = PendingIntent.getActivity(this.context, 1, new Intent(this.context, DashboardActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_CANCEL_CURRENT);
        builder = NotificationBuilderFactory.create(this.context)
                .setContentIntent(dashboardIntent)
                .setCategory(Notification.CATEGORY_STATUS)
                .setVisibility(Notification.VISIBILITY_SECRET)
                .setChannelId("controls")
                .setPriority(Notification.PRIORITY_DEFAULT)
                ;

        hideTimestamp();

        // Button colours are computed once here and reused by every build().
        NotificationStyles styles = new NotificationStyles(this.context, R.drawable.action_turn_off, ContextCompat.getColor(this.context, R.color.primary_500));
        actionButtonColour = styles.getActionButtonColour();
        unselectedButtonBackground = styles.getUnselectedButtonBackground();

        Log.i(ServiceNotification.class.getSimpleName(), "Action button colour: " + Integer.toHexString(actionButtonColour));
    }

    public Notification build(ApplicationStatus.RunningState runningState) {
        builder.setSmallIcon(runningState.userSide.iconId)
                .setProgress(0, 0, runningState.waitingForSensor);

        // Example: while waiting for the sensor the text is status_waiting_sensor whatever the
        // side; otherwise it is the side's own description.
        int statusTextResource = runningState.waitingForSensor ? R.string.status_waiting_sensor : runningState.userSide.descriptionId;
        CharSequence statusText = context.getText(statusTextResource);
        // From Android 7 the status alone is the title; earlier versions use the full app name as
        // the title and the status as the text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setContentTitle(statusText);
        } else {
            builder.setContentTitle(context.getText(R.string.app_name_full));
            builder.setContentText(statusText);
        }

        applyButtons(runningState.userSide);

        return builder.build();
    }

    private void applyButtons(UserSide userSide) {
        int layout = R.layout.notification;

        // Clear the previous custom view before building a new one
        builder.setCustomContentView(null);

        NotificationButtons notificationButtons = new NotificationButtons(context, layout, builder.createContentView(), actionButtonColour, unselectedButtonBackground);

        // The selected side's button targets DummyReceiver, which ignores the broadcast, so
        // choosing the current side again has no effect; the last argument is true only for that
        // button.
        notificationButtons.configureButton(
                R.id.notification_left_side_button,
                R.drawable.app_left_side,
                11,
                userSide.equals(UserSide.LEFT) ? new Intent(context, DummyReceiver.class) : new ApplicationCommand("left_side").asIntent(context),
                context.getText(R.string.user_rotation_left_side),
                userSide.equals(UserSide.LEFT))
        .configureButton(
                R.id.notification_turn_off_button,
                R.drawable.action_turn_off,
                12,
                new ApplicationCommand("turn_off").asIntent(context),
                context.getText(R.string.action_turn_off),
                false)
        .configureButton(
                R.id.notification_right_side_button,
                R.drawable.app_right_side,
                15,
                userSide.equals(UserSide.RIGHT) ? new Intent(context, DummyReceiver.class) : new ApplicationCommand("right_side").asIntent(context),
                context.getText(R.string.user_rotation_right_side),
                userSide.equals(UserSide.RIGHT));

        builder.setCustomContentView(notificationButtons.getContentView());
    }

    private void hideTimestamp() {
        // setShowWhen needs API 17; earlier versions get a zero timestamp instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            builder.setShowWhen(false);
        } else {
            builder.setWhen(0);
        }
    }
}
