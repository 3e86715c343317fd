/*
 * Sets a view's visibility only when it differs from the current value, which skips redundant
 * setVisibility calls.
 */
package cyvatro.sensorautorotation.utilities;

import android.view.View;

public abstract class ViewUtilities {

    public static void ensureVisibility(View control, int newVisibility) {
        int currentVisibility = control.getVisibility();
        if (currentVisibility != newVisibility)
            control.setVisibility(newVisibility);
    }

}
