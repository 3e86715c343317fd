/*
 * Returns the UI process's private default-named SharedPreferences, and throws a RuntimeException
 * if called from the service process.
 */
package cyvatro.sensorautorotation.processes.ui.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import cyvatro.sensorautorotation.CurrentProcess;

public abstract class ApplicationSettings {

    public static SharedPreferences getSharedPreferences(Context context) {
        if (CurrentProcess.isServiceProcess(context))
            throw new RuntimeException("Application settings accessed outside of the UI process");
        // The package name plus "_preferences" is the file name Android's default preference
        // screens use.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

}
