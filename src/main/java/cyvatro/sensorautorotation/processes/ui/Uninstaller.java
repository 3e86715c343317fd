package cyvatro.sensorautorotation.processes.ui;

import android.app.Activity;

import cyvatro.sensorautorotation.utilities.SystemIntents;
import cyvatro.sensorautorotation.values.ApplicationCommand;

/**
 * Does everything needed to uninstall the app
 */
public abstract class Uninstaller {
    public static void uninstall(Activity activity) {

        // Stop the app
        new ApplicationCommand("turn_off").send(activity);

        // Uninstall
        activity.startActivity(SystemIntents.uninstall(activity));
    }
}
