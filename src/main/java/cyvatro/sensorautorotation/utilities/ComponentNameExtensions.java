/*
 * Helpers for ComponentName: a constant for Android's fallback activity and a way to build a name
 * from an ActivityInfo.
 */
package cyvatro.sensorautorotation.utilities;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;

public abstract class ComponentNameExtensions {

    /**
     * Android's fallback activity, which only says that an action isn't supported.
     */
    public static final ComponentName unsupportedAction = new ComponentName("com.android.fallback", "com.android.fallback.Fallback");

    public static ComponentName makeFrom(ActivityInfo activityInfo) {
        // Takes the package and class name that the ActivityInfo holds, so a resolved activity can
        // be compared with unsupportedAction.
        return new ComponentName(activityInfo.packageName, activityInfo.name);
    }

}
