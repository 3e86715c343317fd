package cyvatro.sensorautorotation.processes.service.screen;

import android.content.Context;

import cyvatro.sensorautorotation.processes.service.OrientationCalculator;
import cyvatro.sensorautorotation.utilities.State;
import cyvatro.sensorautorotation.utilities.eventhandling.EventHandler;
import cyvatro.sensorautorotation.values.Orientation;

/**
 * Constantly listens to a {@link OrientationCalculator} and immediately sets the suggested screen
 * orientation of a {@link ScreenOrientationController} any time the orientation recommended by
 * {@link OrientationCalculator} changes.
 */
public class ScreenOrientationUpdater extends State {
    private final ScreenOrientationController screen;
    private final OrientationCalculator calculator;
    private final EventHandler applyChange = new EventHandler() {
        @Override
        public void update() {
            propose();
        }
    };
    /**
     * Null until the first proposal after a start. It suppresses writing the same orientation
     * twice in a row, and stop forgets it, since stop writes an orientation of its own.
     */
    private Orientation lastProposed;

    public ScreenOrientationUpdater(
            Context context,
            OrientationCalculator calculator,
            ScreenRotationMonitor screenRotationMonitor)
    {
        this.calculator = calculator;
        screen = new ScreenOrientationController(context, screenRotationMonitor);
    }

    @Override
    protected void start() {
        screen.ensureStarted();
        // Subscribed only after the controller has started, so proposals come once autorotate is
        // under its control.
        calculator.onAnythingChanged.subscribe(applyChange);
    }

    @Override
    protected void stop() {
        // Propose the orientation for a user in the natural orientation, so the screen
        // looks good once the app is turned off.
        screen.propose(calculator.proposedScreenOrientationForUser(Orientation.NATURAL));
        lastProposed = null;

        // Unsubscribed after the final proposal so a late change can't override it.
        calculator.onAnythingChanged.unsubscribe(applyChange);
        screen.ensureStopped();
    }

    private void propose() {
        final Orientation orientation = calculator.proposedScreenOrientation();
        // proposedScreenOrientation must not return null here, since equals is called on it and
        // propose rejects null.
        if (lastProposed == null || !orientation.equals(lastProposed)) {
            lastProposed = orientation;
            screen.propose(orientation);
        }
    }
}
