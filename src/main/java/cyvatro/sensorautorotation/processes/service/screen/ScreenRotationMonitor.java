/*
 * Tracks the default display's rotation through one swappable change detector and relays each
 * detected change to its own subscribers via report. It starts with the rotation-watcher detector.
 * Whenever that detector signals it is unsupported, it is replaced with the component-callbacks
 * detector and the failed call is retried on the new one. Subscribing to and unsubscribing from
 * this monitor start and stop the current detector through the adaptor hooks.
 */
package cyvatro.sensorautorotation.processes.service.screen;

import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import cyvatro.sensorautorotation.utilities.eventhandling.EventRegistrarAdaptor;
import cyvatro.sensorautorotation.values.Orientation;

/**
 * A client for detecting changes in the screen rotation
 */
public class ScreenRotationMonitor extends EventRegistrarAdaptor {
    private final Display screen;
    private final Context context;
    private ChangeDetector changeDetector;
    /**
     * Passed to each detector built here, so a swap keeps feeding the same report path.
     */
    private final Callback callback = new Callback() {
        @Override
        public void changed() {
            report();
        }
    };

    public ScreenRotationMonitor(Context context) {
        screen = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        this.context = context;

        try {
            changeDetector = new RotationWatcherChangeDetector(callback, screen);
        } catch (RotationWatcherRegistrar.RotationWatcherNotSupportedException e) {
            fallback(e);
        }
    }

    public Orientation currentRotation() {
        try {
            return changeDetector.currentRotation();
        } catch (RotationWatcherRegistrar.RotationWatcherNotSupportedException e) {
            // The old detector is stopped only while this monitor has subscribers, because only
            // then was it started; its own failure to stop is ignored.
            if (hasSubscriptions()) {
                try {
                    changeDetector.stop();
                } catch (RotationWatcherRegistrar.RotationWatcherNotSupportedException ex) {
                    // Ignored: falling back to another detector anyway
                }
            }
            fallback(e);
            if (hasSubscriptions()) {
                // We had a subscription to the old ChangeDetector, so now we
                // want one for the new one
                subscribeToAdaptee();
            }
            // Retries the query, now on the fallback detector.
            return currentRotation();
        }
    }

    @Override
    protected void subscribeToAdaptee() {
        try {
            changeDetector.start();
        } catch (RotationWatcherRegistrar.RotationWatcherNotSupportedException e) {
            fallback(e);
            // Starts the fallback detector in place of the one that refused.
            subscribeToAdaptee();
        }
    }

    @Override
    protected void unsubscribeFromAdaptee() {
        try {
            changeDetector.stop();
        } catch (RotationWatcherRegistrar.RotationWatcherNotSupportedException e) {
            fallback(e);
        }
    }

    /**
     * Logs the reason as a warning and replaces the detector; the old one is not stopped here.
     */
    private void fallback(RotationWatcherRegistrar.RotationWatcherNotSupportedException reason) {
        Log.w(ScreenRotationMonitor.class.getSimpleName(), reason);
        changeDetector = new ComponentCallbacksChangeDetector(context, callback, screen);
    }

    public interface ChangeDetector {
        void start();
        void stop();
        Orientation currentRotation();
    }

    public interface Callback {
        void changed();
    }
}
