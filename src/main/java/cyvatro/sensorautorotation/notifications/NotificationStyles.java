/*
 * Picks the colour for the notification's own action buttons so they match the system's actions,
 * choosing by API level once when constructed, and names the drawable for an unselected button;
 * callers read both through the getters.
 */
package cyvatro.sensorautorotation.notifications;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;

import cyvatro.sensorautorotation.R;

/**
 * The colours and backgrounds that make the notification's own buttons look like the system's
 * notification actions.
 */
public class NotificationStyles {
    private final int actionButtonColour;

    /**
     * @param colourArgb the notification's colour
     */
    public NotificationStyles(Context context, int iconId, int colourArgb) {
        // From API 24 the system tints notification actions with the notification's colour.
        // Before that, actions take the colour of the notification's text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            actionButtonColour = colourArgb;
        } else {
            // On older versions the status bar's event text style gives the colour; getColor falls
            // back to the notification colour when the style has no text colour, and the
            // TypedArray is recycled right after it is read.
            TypedArray text = context.obtainStyledAttributes(
                    android.R.style.TextAppearance_StatusBar_EventContent, new int[] { android.R.attr.textColor });
            actionButtonColour = text.getColor(0, colourArgb);
            text.recycle();
        }
    }

    public int getActionButtonColour() {
        return actionButtonColour;
    }

    public int getUnselectedButtonBackground() {
        return R.drawable.button_selectable_unselected;
    }
}
