/*
 * Watches the system auto-rotate setting while started and asks the app to turn off once the
 * setting reads 1. Registration follows State's start and stop, and changes are delivered on the
 * main looper.
 */
package cyvatro.sensorautorotation.processes.service;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import cyvatro.sensorautorotation.processes.service.api.ApplicationCommandReceiver;
import cyvatro.sensorautorotation.utilities.State;

/**
 * While started, turns the app off when the user turns the system's auto-rotate back on.
 */
class SystemAutoRotationMonitor extends State {
    private final Context context;

    /**
     * isStarted filters out a change delivered after stop; a missing setting reads as 0 and so
     * never turns the app off.
     */
    private final ContentObserver autoRotationChanged = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            // The setting is read when the change arrives, so the app's own write of 0 is ignored.
            if (isStarted() && Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                ApplicationCommandReceiver.turnOffApp(context, "System auto-rotate was turned on");
            }
        }
    };

    public SystemAutoRotationMonitor(Context context) {
        this.context = context;
    }

    @Override
    protected void start() {
        // Only that one setting's URI is watched; false leaves out changes to descendant URIs.
        context.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, autoRotationChanged);
    }

    @Override
    protected void stop() {
        context.getContentResolver().unregisterContentObserver(autoRotationChanged);
    }
}
