/*
 * Logs memory-trim requests and low-memory warnings while started: start registers the callbacks
 * with the context and stop removes them, and State makes sure each happens once per change.
 */
package cyvatro.sensorautorotation.processes.service;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import cyvatro.sensorautorotation.utilities.State;

/**
 * While started, logs the system's low-memory warnings, so that they show in a problem report's
 * logs.
 */
class LowMemoryDetector extends State {
    private static final String TAG = LowMemoryDetector.class.getSimpleName();

    private final Context context;

    /**
     * Held in a field so that stop unregisters the same object that start registered; the trim
     * level is logged as the raw number.
     */
    private final ComponentCallbacks2 callbacks = new ComponentCallbacks2() {
        @Override
        public void onTrimMemory(int level) {
            Log.w(TAG, "System asked to trim memory. Level: " + level);
        }

        @Override
        public void onLowMemory() {
            Log.w(TAG, "System is low on memory");
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
        }
    };

    public LowMemoryDetector(Context context) {
        this.context = context;
    }

    @Override
    protected void start() {
        context.registerComponentCallbacks(callbacks);
    }

    @Override
    protected void stop() {
        context.unregisterComponentCallbacks(callbacks);
    }
}
