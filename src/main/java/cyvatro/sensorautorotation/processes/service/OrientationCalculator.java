/*
 * Keeps the device orientation reported by the sensor and reads the user's chosen side from the
 * service preferences. It derives the screen orientation as the user orientation minus the device
 * orientation. The side is stored under "persistentState" and read afresh on each call, so it must
 * be set before this class is constructed. Each change to the device orientation or the side is
 * announced through onAnythingChanged.
 */
package cyvatro.sensorautorotation.processes.service;

import android.content.Context;
import android.content.SharedPreferences;

import cyvatro.sensorautorotation.processes.service.screen.ScreenRotationMonitor;
import cyvatro.sensorautorotation.utilities.eventhandling.UpdatingEventRegistrar;
import cyvatro.sensorautorotation.values.ApplicationStatus;
import cyvatro.sensorautorotation.values.Orientation;
import cyvatro.sensorautorotation.values.UserSide;

public class OrientationCalculator {
    private Orientation device;
    private final SharedPreferences prefs;
    public final UpdatingEventRegistrar onAnythingChanged;

    // Waiting for device orientation? Else, we have one
    private boolean waitingForSensor = true;

    public OrientationCalculator(Context context, ScreenRotationMonitor screen) {
        prefs = ServiceSettings.getSharedPreferences(context);
        // Starting guess for the device orientation, derived from the screen's current rotation
        // and the user's side, used until the sensor reports.
        device = user().minus(screen.currentRotation());
        onAnythingChanged = new UpdatingEventRegistrar();
    }

    /**
     * @return The last orientation desired by the user.
     */
    public Orientation user() {
        return side().orientation;
    }

    public void setDevice(Orientation newDevice) {
        waitingForSensor = false;
        // A null reading keeps the previous device orientation but still ends the wait and
        // notifies listeners.
        if (newDevice != null) device = newDevice;
        reportChange();
    }

    private void reportChange() {
        onAnythingChanged.report();
    }

    /**
     * @return The orientation the screen should ideally have to match the user's desired orientation on the device's current orientation.
     */
    public Orientation proposedScreenOrientation() {
        return proposedScreenOrientationForUser(user());
    }

    public Orientation proposedScreenOrientationForUser(Orientation user) {
        return user.minus(device);
    }

    public void setSide(UserSide userSide) {
        prefs.edit().putString("persistentState", userSide.name()).apply();
        reportChange();
    }

    public ApplicationStatus.RunningState runningState() {
        return new ApplicationStatus.RunningState(side(), waitingForSensor);
    }

    private UserSide side() {
        String name = prefs.getString("persistentState", null);
        if (name == null)
            throw new RuntimeException("Service has no state; don't know user side.");
        return UserSide.valueOf(name);
    }
}
