/*
 * Tells whether this device can run the app, naming the reason when it can't; the only check made
 * is whether OrientationSensorHandler can detect orientation.
 */
package cyvatro.sensorautorotation.processes.ui;

import android.content.Context;

import cyvatro.sensorautorotation.R;
import cyvatro.sensorautorotation.processes.service.deviceorientation.OrientationSensorHandler;

public abstract class AppCompatibilityCheck {
    /**
     * @return 0 when the device can run the app, else a string resource that explains why not.
     */
    public static int check(Context context) {
        if (!OrientationSensorHandler.canDetectOrientation(context)) {
            return R.string.device_problem_explanation_sensor;
        }
        return 0;
    }
}
