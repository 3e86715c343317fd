/*
 * Watches configuration changes on a context and tells its callback when the display's rotation
 * differs from the last one seen. start records the current rotation before registering, so only a
 * real change is reported, and currentRotation reads the display afresh on every call.
 */
package cyvatro.sensorautorotation.processes.service.screen;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;

import cyvatro.sensorautorotation.utilities.AndroidSurfaceRotation;
import cyvatro.sensorautorotation.values.Orientation;

/**
 * Change detector that reads the display's rotation whenever the configuration changes. It misses
 * a half turn, which changes no configuration, so it is the fallback for rotation watchers.
 */
public class ComponentCallbacksChangeDetector implements ScreenRotationMonitor.ChangeDetector {
    private final Context context;
    private final ScreenRotationMonitor.Callback callback;
    private final Display screen;
    private Orientation lastRotation;

    private final ComponentCallbacks configurationChanged = new ComponentCallbacks() {
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            final Orientation rotation = currentRotation();
            // Configuration changes that leave the rotation as it was are not passed on; the
            // callback itself carries no value.
            if (rotation != lastRotation) {
                lastRotation = rotation;
                callback.changed();
            }
        }

        @Override
        public void onLowMemory() {
        }
    };

    public ComponentCallbacksChangeDetector(Context context, ScreenRotationMonitor.Callback callback, Display screen) {
        this.context = context;
        this.callback = callback;
        this.screen = screen;
    }

    @Override
    public void start() {
        lastRotation = currentRotation();
        context.registerComponentCallbacks(configurationChanged);
    }

    @Override
    public void stop() {
        context.unregisterComponentCallbacks(configurationChanged);
    }

    @Override
    public Orientation currentRotation() {
        // Converts the display's Surface rotation constant to an Orientation on each call; nothing
        // is cached.
        return AndroidSurfaceRotation.toOrientationClockwise(screen.getRotation());
    }
}
