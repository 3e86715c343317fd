/*
 * While started, passes each new rotation proposed by the orientation sensor listener to
 * OrientationCalculator.setDevice, and keeps the listener's current-rotation bias equal to the
 * screen rotation minus the user orientation. start resets duplicate filtering, pushes the bias,
 * enables the sensor listener and subscribes to calculator and screen events; stop undoes these in
 * reverse order. Screen rotation changes are logged and then handled like calculator changes, by
 * recomputing the bias.
 */
package cyvatro.sensorautorotation.processes.service.deviceorientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;

import cyvatro.sensorautorotation.errors.SensorError;
import cyvatro.sensorautorotation.processes.service.EnvironmentErrorManager;
import cyvatro.sensorautorotation.processes.service.OrientationCalculator;
import cyvatro.sensorautorotation.processes.service.screen.ScreenRotationMonitor;
import cyvatro.sensorautorotation.utilities.AndroidSurfaceRotation;
import cyvatro.sensorautorotation.utilities.State;
import cyvatro.sensorautorotation.utilities.eventhandling.EventHandler;
import cyvatro.sensorautorotation.values.Orientation;

public class OrientationSensorHandler extends State {
	private static final String TAG = OrientationSensorHandler.class.getSimpleName();

	private final ScreenRotationMonitor screen;
	private final OrientationCalculator calculator;
	private final WindowOrientationListener windowOrientationListener;

	private Integer lastRotation;
	/**
	 * Not reset by stop, so a restart skips setCurrentRotation when the bias has not changed since
	 * the last run.
	 */
	private Integer oldBias;

	public static boolean canDetectOrientation(Context context) {
		final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		final ArrayList<Sensor> supportedSensors = WindowOrientationListener.getSupportedSensors(sensorManager);
		return !supportedSensors.isEmpty();
	}

	public OrientationSensorHandler(Context context, OrientationCalculator calculator, ScreenRotationMonitor screen) {
		this.calculator = calculator;
		this.screen = screen;
		windowOrientationListener = new MyWindowOrientationListener(context);
		// A missing sensor is reported as an environment error, but construction still completes.
		if (!windowOrientationListener.canDetectOrientation()) {
			EnvironmentErrorManager.report(context, new SensorError(context, SensorError.Type.NOT_FOUND));
		}
	}

	@Override
	protected void start() {
		// Cleared so the first proposal after a restart is delivered even if it equals the last
		// one before stopping.
		lastRotation = null;
		updateRotationBias();
		windowOrientationListener.enable();
		calculator.onAnythingChanged.subscribe(screenUserOrAutoRotateChanged);
		screen.subscribe(screenOrientationChanged);
	}

	@Override
	protected void stop() {
		screen.unsubscribe(screenOrientationChanged);
		calculator.onAnythingChanged.unsubscribe(screenUserOrAutoRotateChanged);
		windowOrientationListener.disable();
	}

	private void updateRotationBias() {
		final int newBias = deviceRotationBias();
		// The null check must come first, since comparing with oldBias unboxes it.
		if (oldBias == null || newBias != oldBias) {
			windowOrientationListener.setCurrentRotation(newBias);
			oldBias = newBias;
		}
	}

	private int deviceRotationBias() {
		return screen.currentRotation().minus(calculator.user()).offset;
	}

	private class MyWindowOrientationListener extends WindowOrientationListener {
		public MyWindowOrientationListener(Context context) {
			// Deliver sensor callbacks on the main looper.
			super(context, new Handler(Looper.getMainLooper()));
		}

		@Override
		public void onProposedRotationChanged(int rotation) {
			// Proposals that arrive after stop are logged and dropped.
			if (!isStarted()) {
				Slog.w(TAG, "Got callback while stopped");
				return;
			}
			// Identical consecutive events shouldn't be processed, so we skip them.
			if (lastRotation == null || lastRotation != rotation) {
				lastRotation = rotation;
				// A rotation of -1 is passed on as a null orientation.
				final Orientation orientation = rotation == -1
						? null
						: AndroidSurfaceRotation.toOrientationAnticlockwise(rotation);
				Log.i(TAG, "Device orientation changed: " + orientation);
				calculator.setDevice(orientation);
			}
		}
	}

	private final EventHandler screenOrientationChanged = new EventHandler() {
		@Override
		public void update() {
			Log.i(TAG, "Screen orientation changed: " + screen.currentRotation());
			// This field is read only when update runs, by which time both handler fields have
			// been initialised.
			screenUserOrAutoRotateChanged.update();
		}
	};

	private final EventHandler screenUserOrAutoRotateChanged = new EventHandler() {
		@Override
		public void update() {
			updateRotationBias();
		}
	};
}
