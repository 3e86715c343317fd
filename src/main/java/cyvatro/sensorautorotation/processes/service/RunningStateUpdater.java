/*
 * Publishes the running state computed by OrientationCalculator to the foreground notification and
 * to onStateChanged listeners. On start it pushes the current state at once and then follows the
 * calculator's change events. A new notification is built only when the state differs from the
 * last one.
 */
package cyvatro.sensorautorotation.processes.service;

import android.app.Notification;
import android.content.Context;

import cyvatro.sensorautorotation.utilities.State;
import cyvatro.sensorautorotation.utilities.eventhandling.EventHandler;
import cyvatro.sensorautorotation.utilities.eventhandling.UpdatingEventRegistrar;
import cyvatro.sensorautorotation.values.ApplicationStatus;

public class RunningStateUpdater extends State {
    private final OrientationCalculator calculator;
    private final ServiceNotification notificationBuilder;
    private final RotationService service;
    public final UpdatingEventRegistrar onStateChanged;

    private ApplicationStatus.RunningState lastRunningState;

    public RunningStateUpdater(Context context, OrientationCalculator calculator, RotationService service) {
        this.calculator = calculator;
        this.service = service;
        notificationBuilder = new ServiceNotification(context);
        onStateChanged = new UpdatingEventRegistrar();
    }

    @Override
    protected void start() {
        // Runs once before subscribing, which also makes the first startForeground call right
        // away.
        updateDisplays.update();
        calculator.onAnythingChanged.subscribe(updateDisplays);
    }

    @Override
    protected void stop() {
        calculator.onAnythingChanged.unsubscribe(updateDisplays);
    }

    private final EventHandler updateDisplays = new EventHandler() {
        @Override
        public void update() {
            ApplicationStatus.RunningState runningState = calculator.runningState();
            // Equal states, such as a repeated report of the same side, skip rebuilding the
            // notification.
            if (lastRunningState == null || !runningState.equals(lastRunningState)) {
                Notification notification = notificationBuilder.build(runningState);
                // Calling startForeground again with id 1 replaces the notification being shown.
                service.startForeground(1, notification);
                lastRunningState = runningState;
                onStateChanged.report();
            }
        }
    };

    public ApplicationStatus.RunningState getLastStatusRunningState() {
        // Null until the first update; the value is kept after stop().
        return lastRunningState;
    }
}
