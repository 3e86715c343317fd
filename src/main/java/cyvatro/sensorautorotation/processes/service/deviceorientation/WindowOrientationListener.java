/*
 * Turns accelerometer readings into proposed screen rotations and reports each change of proposal
 * to the subclass's onProposedRotationChanged. enable registers for the first accelerometer on the
 * given handler and disable unregisters it. propose rejects readings that aren't close to gravity
 * or that come from a device lying too flat, then rounds the angle within the screen's plane to
 * the nearest quarter turn. The rotation set through setCurrentRotation, or else the last
 * proposal, is a reference that the device must pass by a margin, so the proposal doesn't flip
 * back and forth near a halfway angle.
 */
package cyvatro.sensorautorotation.processes.service.deviceorientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Proposes the screen rotation that suits the way the device is held, worked out from the gravity
 * in the accelerometer's readings. A proposal is a Surface rotation (0 to 3): the quarter turns by
 * which the screen's contents must turn clockwise to stand upright. It is -1 while the device lies
 * too flat or moves too much to tell.
 */
public abstract class WindowOrientationListener {
    /** A reading whose strength is further than this from gravity means the device is moving. */
    private static final double MAX_ACCELERATION_DEVIATION = 0.35 * SensorManager.STANDARD_GRAVITY;

    /** Gravity further than this out of the screen's plane means the device lies too flat. */
    private static final double MAX_TILT_DEGREES = 70;

    /** How far past the halfway angle the device must turn to leave the current rotation. */
    private static final double HYSTERESIS_DEGREES = 15;

    private final SensorManager sensorManager;
    private final Sensor sensor;
    private final Handler handler;

    private boolean enabled;
    /**
     * Set from outside; -1 means none, and propose then uses the last proposal as its reference
     * instead.
     */
    private int currentRotation = -1;
    private int proposedRotation = -1;

    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            final int rotation = propose(event.values[0], event.values[1], event.values[2]);
            // Only changes are passed on, including a change to or from -1.
            if (rotation != proposedRotation) {
                proposedRotation = rotation;
                onProposedRotationChanged(rotation);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * @param handler the handler that sensor readings are delivered on
     */
    public WindowOrientationListener(Context context, Handler handler) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        final ArrayList<Sensor> sensors = getSupportedSensors(sensorManager);
        // No accelerometer leaves sensor null, which makes enable do nothing and
        // canDetectOrientation false.
        sensor = sensors.isEmpty() ? null : sensors.get(0);
        this.handler = handler;
    }

    /**
     * @return The accelerometers that rotation can be told from; empty when there are none.
     */
    public static ArrayList<Sensor> getSupportedSensors(SensorManager sensorManager) {
        return new ArrayList<>(sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER));
    }

    /**
     * @return One line that describes the sensor.
     */
    public static String stringify(Sensor sensor) {
        String result = String.format(Locale.US,
                "%s by %s: type %d, version %d, range %s, resolution %s, power %s mA, min delay %d us",
                sensor.getName(), sensor.getVendor(), sensor.getType(), sensor.getVersion(),
                sensor.getMaximumRange(), sensor.getResolution(), sensor.getPower(), sensor.getMinDelay());
        // The type's name and the longest delay are known from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            result += String.format(Locale.US, ", %s, max delay %d us", sensor.getStringType(), sensor.getMaxDelay());
        }
        return result;
    }

    public boolean canDetectOrientation() {
        return sensor != null;
    }

    public void enable() {
        if (sensor != null && !enabled) {
            enabled = true;
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI, handler);
        }
    }

    public void disable() {
        if (enabled) {
            enabled = false;
            sensorManager.unregisterListener(sensorListener);
            // Forgotten, so the first reading after the next enable is always proposed.
            proposedRotation = -1;
        }
    }

    /**
     * @param rotation the Surface rotation that counts as current; proposals leave it only once
     *                 the device is clearly past the halfway angle to another rotation
     */
    public void setCurrentRotation(int rotation) {
        currentRotation = rotation;
    }

    public abstract void onProposedRotationChanged(int rotation);

    private int propose(float x, float y, float z) {
        // An accelerometer at rest reads the push against gravity, which points up.
        final double magnitude = Math.sqrt(x * x + y * y + z * z);
        // With gravity at about 9.81 the allowed deviation is about 3.43, so strengths from
        // roughly 6.37 to 13.24 pass.
        if (Math.abs(magnitude - SensorManager.STANDARD_GRAVITY) > MAX_ACCELERATION_DEVIATION) {
            return -1;
        }
        // Angle of gravity out of the screen's plane: lying flat on a table, z equals the
        // magnitude and the tilt is 90, beyond the 70 allowed.
        final double tilt = Math.toDegrees(Math.asin(z / magnitude));
        if (Math.abs(tilt) > MAX_TILT_DEGREES) {
            return -1;
        }

        // Clockwise angle from the device's top edge to up, within the screen's plane: the turn
        // that the contents need.
        final double angle = (Math.toDegrees(Math.atan2(x, y)) + 360) % 360;
        // Held upright, x 0 and y 9.81 give angle 0 and rotation 0, while x 9.81 and y 0 give 90
        // and rotation 1. Rounding can give 4 near a full turn, so % 4 folds it to 0: an angle of
        // 350 gives 3.89, which rounds to 4 and becomes 0.
        final int nearest = (int) Math.round(angle / 90) % 4;
        final int reference = currentRotation >= 0 ? currentRotation : proposedRotation;
        if (reference < 0 || nearest == reference) {
            return nearest;
        }
        // Degrees between up and the reference rotation's own angle, 0 to 180.
        final double fromReference = Math.abs((angle - reference * 90 + 540) % 360 - 180);
        // Worked case with reference 0: at angle 50 the nearest is 1, but fromReference is |(590 %
        // 360) - 180| = 50, under 45 + 15, so 0 stays; at angle 65 it is 65 and 1 is proposed.
        return fromReference >= 45 + HYSTERESIS_DEGREES ? nearest : reference;
    }
}
