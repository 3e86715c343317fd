/*
 * Sets up each process of the app as it starts, and the app runs in a service process and a UI
 * process told apart by name suffix. onCreate creates notification channels on Android O and later
 * and runs the upgrader in both processes. Only in the UI process does it register a preference
 * listener and enable vector drawables from resources. The listener forwards every relevant
 * preference change to the service process as a "sync_config" command. Which process is running is
 * worked out lazily and cached in a static field, so it is computed at most once per process after
 * success.
 */
package cyvatro.sensorautorotation;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;

import cyvatro.sensorautorotation.notifications.NotificationChannels;
import cyvatro.sensorautorotation.processes.ui.preferences.ApplicationSettings;
import cyvatro.sensorautorotation.processes.ui.preferences.SendConfigReceiver;
import cyvatro.sensorautorotation.upgrade.Upgrader;
import cyvatro.sensorautorotation.utilities.CurrentProcessNameDetector;
import cyvatro.sensorautorotation.values.ApplicationCommand;

public class CurrentProcess extends Application {

    private static final String TAG = CurrentProcess.class.getSimpleName();

    /**
     * Boxed so that null can mean "not yet determined"; it is set only after a name matches.
     */
    private static Boolean isServiceProcess;

    /**
     * Compares the running process name with the package name plus a resource suffix: the service
     * suffix gives true and the UI suffix gives false. Any other name throws RuntimeException and
     * caches nothing, so a later call tries again.
     */
    public static boolean isServiceProcess(Context context) {
        if(isServiceProcess == null) {
            String current = CurrentProcessNameDetector.currentProcessName(context);
            String packageName = context.getPackageName();
            if(current.equals(packageName + context.getText(R.string.process_service))) {
                isServiceProcess = true;
            } else if(current.equals(packageName + context.getText(R.string.process_ui))) {
                isServiceProcess = false;
            } else {
                throw new RuntimeException("Current process has unrecognised name: " + current);
            }
        }
        return isServiceProcess;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        Log.i(TAG, "Process created");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannels.setup(this);
        }

        // Placed before the process check, so the upgrade check runs in both processes.
        Upgrader.upgradeIfNecessary(this);

        // The service process is the receiving side, so only the UI process listens for edits and
        // forwards them.
        if(!isServiceProcess(this)) {
            // The listener is held in a field because SharedPreferences keeps only a weak
            // reference to registered listeners.
            ApplicationSettings.getSharedPreferences(this).registerOnSharedPreferenceChangeListener(userPrefsChanged);
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        Log.i(TAG, "Process terminated");
    }

    // Forwards user preference changes from the UI process to the service process
    private final SharedPreferences.OnSharedPreferenceChangeListener userPrefsChanged = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Writes to appVersion or userInstructed do not trigger a sync. Any other key sends
            // the whole config from getConfigToSync, not just the key that changed.
            if(!key.equals("appVersion") &&
               !key.equals("userInstructed")) {

                Log.i(TAG, "User preferences changed. Sending to service process.");

                new ApplicationCommand("sync_config", SendConfigReceiver.getConfigToSync())
                        .send(CurrentProcess.this);
            }
        }
    };
}
