package cyvatro.sensorautorotation.processes.service.screen;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import cyvatro.sensorautorotation.R;
import cyvatro.sensorautorotation.errors.GenericError;
import cyvatro.sensorautorotation.processes.service.EnvironmentErrorManager;
import cyvatro.sensorautorotation.utilities.AndroidSurfaceRotation;
import cyvatro.sensorautorotation.utilities.State;
import cyvatro.sensorautorotation.utilities.SystemSettings;
import cyvatro.sensorautorotation.values.Orientation;

/**
 * A client for controlling the Android screen orientation
 */
public class ScreenOrientationController extends State {
    private static final String TAG = ScreenOrientationController.class.getSimpleName();
    private final Context context;
    private final ScreenRotationMonitor screen;

    public ScreenOrientationController(Context context, ScreenRotationMonitor screen) {
        this.context = context;
        this.screen = screen;
    }

    @Override
    protected void start() {
        // The default of 1 treats a missing setting as autorotate on. Only then is control taken;
        // otherwise start writes nothing.
        if (Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1) == 1) {
            // Autorotate is on, so take control of it

            final Orientation realOrientation = screen.currentRotation();

            // Propose the current real orientation first, so it stays in use if the
            // next steps fail.
            propose(realOrientation);

            // With autorotate off, the screen follows USER_ROTATION, which propose writes.
            setAndHandleErrors(Settings.System.ACCELEROMETER_ROTATION, 0);

            // Still propose the current real orientation, in case turning off autorotate causes
            // the screen orientation to change.
            propose(realOrientation);
        }
    }

    @Override
    protected void stop() {
        // Autorotate is switched back on unconditionally, even if start found it already off and
        // left it alone.
        setAndHandleErrors(Settings.System.ACCELEROMETER_ROTATION, 1);

        // Propose an orientation that looks good when autorotate is disabled
        propose(Orientation.NATURAL);
    }

    /**
     * Writes the value as USER_ROTATION and rejects null with IllegalArgumentException. Write
     * failures are reported, never thrown.
     */
    public void propose(Orientation value) {
        if (value == null) {
            throw new IllegalArgumentException();
        }
        Log.i(TAG, "Proposing screen orientation: " + value);
        final int androidSurfaceRotation = AndroidSurfaceRotation.fromOrientationClockwise(value);

        setAndHandleErrors(Settings.System.USER_ROTATION, androidSurfaceRotation);
    }

    /**
     * Never throws for write trouble. Missing write permission, or putInt returning false, is
     * reported through EnvironmentErrorManager and leaves the setting as it was.
     */
    private void setAndHandleErrors(String name, int newValue) {
        // Checked before every write, so a lack of permission is reported as a permission problem
        // rather than as a failed write.
        if (!SystemSettings.canWrite(context)) {
            GenericError error = new GenericError(
                    context,
                    R.string.permission_needed_summary,
                    context.getText(R.string.environment_error_system_setting_write_denied_message));
            EnvironmentErrorManager.report(context, error);
        } else {
            final boolean worked = Settings.System.putInt(context.getContentResolver(), name, newValue);
            if (!worked) {

                /*
                    The write failed for an unknown reason. Report it so it's not just
                    silently ignored.
                 */
                GenericError error = new GenericError(
                        context,
                        R.string.environment_error_system_setting_write_failure_summary,
                        context.getString(
                                R.string.environment_error_system_setting_write_failure_message,
                                name,
                                Integer.toString(newValue)
                        ));
                EnvironmentErrorManager.report(context, error);
            }
        }
    }
}
