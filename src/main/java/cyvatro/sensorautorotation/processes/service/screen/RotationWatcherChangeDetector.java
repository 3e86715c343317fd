/*
 * Turns updates from the shared rotation watcher into calls on the monitor's callback, and reports
 * the current rotation from the watcher or, failing that, from the display. Each operation can
 * throw the not-supported exception, so its caller can switch to another detector.
 */
package cyvatro.sensorautorotation.processes.service.screen;

import android.view.Display;

import cyvatro.sensorautorotation.utilities.AndroidSurfaceRotation;
import cyvatro.sensorautorotation.utilities.eventhandling.EventHandler;
import cyvatro.sensorautorotation.values.Orientation;

public class RotationWatcherChangeDetector implements ScreenRotationMonitor.ChangeDetector {
    private final RotationWatcherRegistrar watcher;
    /**
     * One handler instance for this detector's whole life, so stop removes exactly what start
     * added.
     */
    private final EventHandler subscriber = new EventHandler() {
        @Override
        public void update() {
            callback.changed();
        }
    };
    private final ScreenRotationMonitor.Callback callback;
    private final Display screen;

    public RotationWatcherChangeDetector(ScreenRotationMonitor.Callback callback, Display screen) throws RotationWatcherRegistrar.RotationWatcherNotSupportedException {
        this.callback = callback;
        this.screen = screen;
        watcher = RotationWatcherRegistrar.instance();
    }

    @Override
    public void start() throws RotationWatcherRegistrar.RotationWatcherNotSupportedException {
        watcher.subscribe(subscriber);
    }

    @Override
    public void stop() throws RotationWatcherRegistrar.RotationWatcherNotSupportedException {
        watcher.unsubscribe(subscriber);
    }

    @Override
    public Orientation currentRotation() throws RotationWatcherRegistrar.RotationWatcherNotSupportedException {
        // Before the watcher has reported anything, the display's surface rotation is converted
        // clockwise instead.
        return watcher.lastRotationOrNull() != null
                ? watcher.lastRotationOrNull()
                : AndroidSurfaceRotation.toOrientationClockwise(screen.getRotation());
    }
}
