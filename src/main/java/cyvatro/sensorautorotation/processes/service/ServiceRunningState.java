/*
 * Builds and wires every component of the running application, and starts and stops them as one
 * State. The constructor clears any saved error and creates the parts around one
 * ScreenRotationMonitor and one OrientationCalculator. start() brings the components up and
 * publishes this object to ServiceRunningStateHolder last, once the running state exists. stop()
 * unpublishes first, stops everything and forgets the user's side. The orientation sensor handler
 * is not started directly: the interactivity listener runs it only while the device is
 * interactive.
 */
package cyvatro.sensorautorotation.processes.service;

import android.util.Log;

import cyvatro.sensorautorotation.processes.service.deviceorientation.OrientationSensorHandler;
import cyvatro.sensorautorotation.processes.service.screen.ScreenOrientationUpdater;
import cyvatro.sensorautorotation.processes.service.screen.ScreenRotationMonitor;
import cyvatro.sensorautorotation.utilities.DeviceInteractivityMonitor;
import cyvatro.sensorautorotation.utilities.State;
import cyvatro.sensorautorotation.utilities.eventhandling.EventHandler;
import cyvatro.sensorautorotation.values.UserSide;

public class ServiceRunningState extends State {
    private static final String TAG = ServiceRunningState.class.getSimpleName();

    private final RotationService service;
    private final OrientationCalculator calculator;
    private final ScreenOrientationUpdater screenUpdater;
    final RunningStateUpdater runningStateUpdater;
    private final LowMemoryDetector lowMemoryDetector;
    private final OrientationSensorHandler orientationSensorHandler;
    private final SystemAutoRotationMonitor systemAutoRotationMonitor;

    /**
     * Turns the application off when the device shuts down or is locked.
     */
    private final AppDisabler appDisabler;
    private final DeviceInteractivityMonitor deviceInteractivityMonitor;

    public ServiceRunningState(RotationService service) {
        this.service = service;
        // Clears any error left by an earlier run before anything can report a new one. The
        // sensor handler below already reports a missing sensor.
        EnvironmentErrorManager.clear(service);

        ScreenRotationMonitor screenRotationMonitor = new ScreenRotationMonitor(this.service);
        // The calculator reads the user's side in its constructor, so "persistentState" must
        // already be set when this runs.
        calculator = new OrientationCalculator(this.service, screenRotationMonitor);
        screenUpdater = new ScreenOrientationUpdater(this.service, calculator, screenRotationMonitor);
        runningStateUpdater = new RunningStateUpdater(this.service, calculator, this.service);
        lowMemoryDetector = new LowMemoryDetector(this.service);
        orientationSensorHandler = new OrientationSensorHandler(this.service, calculator, screenRotationMonitor);
        systemAutoRotationMonitor = new SystemAutoRotationMonitor(this.service);
        appDisabler = new AppDisabler(this.service);
        deviceInteractivityMonitor = new DeviceInteractivityMonitor(this.service);
    }

    @Override
    protected void start() {
        Log.i(TAG, "App is turning on");
        systemAutoRotationMonitor.ensureStarted();
        // Started early so that startForeground is called soon after the service starts.
        runningStateUpdater.ensureStarted();
        screenUpdater.ensureStarted();
        lowMemoryDetector.ensureStarted();
        appDisabler.ensureStarted();
        deviceInteractivityMonitor.subscribe(deviceInteractivityListener);
        // Runs once right away so the sensor handler matches the current interactivity instead of
        // waiting for the first change.
        deviceInteractivityListener.update();
        // Comes last, so listeners told of the start find runningStateUpdater already holding a
        // state.
        ServiceRunningStateHolder.serviceStarted(this);
    }

    @Override
    protected void stop() {
        Log.i(TAG, "App is turning off");
        // Comes first, so status readers stop using this instance before its parts shut down.
        ServiceRunningStateHolder.serviceStopped();
        deviceInteractivityMonitor.unsubscribe(deviceInteractivityListener);
        appDisabler.ensureStopped();
        orientationSensorHandler.ensureStopped();
        systemAutoRotationMonitor.ensureStopped();
        screenUpdater.ensureStopped();
        runningStateUpdater.ensureStopped();
        lowMemoryDetector.ensureStopped();
        // Removing the side makes OrientationCalculator.side() throw until a side is stored again.
        ServiceSettings.getSharedPreferences(service).edit().remove("persistentState").apply();
    }

    public void setSide(UserSide side) {
        calculator.setSide(side);
    }

    /**
     * Listens to the device interactivity state and only listens to the orientation sensors while the device is interactive.
     */
    private final EventHandler deviceInteractivityListener = new EventHandler() {
        @Override
        public void update() {
            // Acts only on a mismatch, so repeated reports of the same state cause no restart.
            if (deviceInteractivityMonitor.isInteractive() != orientationSensorHandler.isStarted()) {
                if (deviceInteractivityMonitor.isInteractive()) {
                    Log.i(TAG, "Device is interactive. Listening to sensors.");
                    orientationSensorHandler.ensureStarted();
                } else {
                    Log.i(TAG, "Device is not interactive. Not listening to sensors.");
                    orientationSensorHandler.ensureStopped();
                }
            }
        }
    };
}
