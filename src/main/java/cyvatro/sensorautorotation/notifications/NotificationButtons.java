/*
 * Builds a custom notification layout that wraps an existing notification view and adds tinted
 * image buttons that send broadcast pending intents. Build it with the layout and the original
 * view, call configureButton once per button, then take the result from getContentView.
 */
package cyvatro.sensorautorotation.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import cyvatro.sensorautorotation.R;

public class NotificationButtons {
    private final Context context;
    private final RemoteViews content;
    private final int buttonColourArgb;
    private final int unselectedBackgroundResource;

    public NotificationButtons(Context context, int layoutId, RemoteViews originalNotification, int buttonColourArgb, int unselectedBackgroundResource) {
        this.context = context;
        content = new RemoteViews(context.getPackageName(), layoutId);

        // Clears the container first, so the original view is the only child, whatever the layout
        // held there.
        content.removeAllViews(R.id.notification_content);
        content.addView(R.id.notification_content, originalNotification);

        this.buttonColourArgb = buttonColourArgb;
        this.unselectedBackgroundResource = unselectedBackgroundResource;
    }

    /**
     * code is the PendingIntent request code, so buttons with different codes keep separate
     * pending intents. FLAG_CANCEL_CURRENT replaces an earlier matching one. A selected button
     * gets button_selectable_selected as its background, otherwise the caller's unselected
     * resource.
     */
    public NotificationButtons configureButton(int buttonId, int drawableId, int code, Intent intent, CharSequence contentDescription, boolean isSelected) {
        content.setImageViewResource(buttonId, drawableId);
        content.setInt(buttonId, "setColorFilter", buttonColourArgb);
        content.setOnClickPendingIntent(buttonId, PendingIntent.getBroadcast(context, code, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        content.setInt(buttonId, "setBackgroundResource", isSelected ? R.drawable.button_selectable_selected : unselectedBackgroundResource);
        // RemoteViews.setContentDescription needs API 15, so older devices skip it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            content.setContentDescription(buttonId, contentDescription);
        }

        return this;
    }

    public RemoteViews getContentView() {
        return content;
    }
}
