/*
 * Carries the service's monitoring status, an optional running state and an optional error, and
 * round-trips it through an Android Message between processes. asMessage puts a present flag for
 * the running state in arg1 and its bit-packed fields in arg2. It stores the error as JSON in the
 * data bundle under a null key. The Message constructor reverses each step.
 */
package cyvatro.sensorautorotation.values;

import android.os.Bundle;
import android.os.Message;

import cyvatro.sensorautorotation.errors.EnvironmentError;
import cyvatro.sensorautorotation.utilities.ObjectExtensions;

/** Flags to report the status of the {@link cyvatro.sensorautorotation.processes.service Service's} monitoring. */
public class ApplicationStatus {

    /** Non-null if monitoring and rotating the screen. */
    public final RunningState runningState;

    /** Non-null if monitoring and rotating broke. */
    public final EnvironmentError error;

    public ApplicationStatus(RunningState runningState, EnvironmentError error) {
        this.runningState = runningState;
        this.error = error;
    }

    @Override
    public boolean equals(Object to) {
        // An exact class match is required, so an instance of a subclass never compares equal; the
        // fields are compared through ObjectExtensions.areEqual.
        if (to == null || !to.getClass().equals(getClass())) return false;
        ApplicationStatus that = (ApplicationStatus)to;

        return (ObjectExtensions.areEqual(this.runningState, that.runningState) &&
                ObjectExtensions.areEqual(this.error, that.error));
    }

    /**
     * Any arg1 other than 0 or 1 throws, and arg2 is decoded only when arg1 is 1.
     */
    public ApplicationStatus(Message message) {
        if (message.arg1 == 0)
            runningState = null;
        else if (message.arg1 == 1)
            runningState = new RunningState(message.arg2);
        else throw new IllegalArgumentException("Found unknown value in arg1: " + message.arg1);

        // A missing string means no error; otherwise EnvironmentError.fromJson parses the JSON.
        String errorJson = message.getData().getString(null);
        if (errorJson != null)
            error = EnvironmentError.fromJson(errorJson);
        else
            error = null;
    }

    public Message asMessage() {
        Message result = Message.obtain(null, 1, runningState == null ? 0 : 1,
                                                 runningState != null ? runningState.serialise() : 0);

        // The data bundle is attached only when there is an error to report.
        if (error != null) {
            Bundle errorBundle = new Bundle();
            errorBundle.putString(null, error.toJson());
            result.setData(errorBundle);
        }

        return result;
    }

    /** Contains details about the monitoring state. */
    public static class RunningState {

        public final UserSide userSide;

        /** True while the service is waiting for the sensor. */
        public final boolean waitingForSensor;

        public RunningState(UserSide side, boolean waitingForSensor) {
            this.userSide = side;
            this.waitingForSensor = waitingForSensor;
        }

        RunningState(int serialised) {
            // Bit 0 selects the side (0 is left, 1 is right) and bit 1 is waitingForSensor; any
            // higher bit set throws.
            this.userSide = (serialised & 1) == 0 ? UserSide.LEFT : UserSide.RIGHT;
            this.waitingForSensor = (serialised & 2) != 0;
            if ((serialised >> 2) != 0) throw new IllegalArgumentException("Unknown serialised value: " + serialised);
        }

        /**
         * Inverse of the int constructor: RIGHT with waiting gives 1 | (1 << 1) = 3, which decodes
         * back to RIGHT and true.
         */
        int serialise() {
            return (userSide.equals(UserSide.LEFT) ? 0 : 1) |
                         (waitingForSensor ? 1 : 0) << 1;
        }

        @Override
        public boolean equals(Object to) {
            if (to == null || !to.getClass().equals(getClass())) return false;
            RunningState that = (RunningState)to;

            return (this.userSide.equals(that.userSide) &&
                    this.waitingForSensor == that.waitingForSensor);
        }

    }

}
