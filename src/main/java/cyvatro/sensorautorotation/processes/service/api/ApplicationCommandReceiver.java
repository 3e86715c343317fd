/*
 * Handles command broadcasts: each intent is turned into an ApplicationCommand, any attached
 * config must be empty, and the action string picks the handler. The presence of the
 * "persistentState" key in service settings serves as the app's on marker: setting a side while
 * stopped writes it and starts the service, and turnOffApp stops the service only when the key is
 * there.
 */
package cyvatro.sensorautorotation.processes.service.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import cyvatro.sensorautorotation.processes.service.EnvironmentErrorManager;
import cyvatro.sensorautorotation.processes.service.ServiceController;
import cyvatro.sensorautorotation.processes.service.ServiceRunningStateHolder;
import cyvatro.sensorautorotation.processes.service.ServiceSettings;
import cyvatro.sensorautorotation.values.ApplicationCommand;
import cyvatro.sensorautorotation.values.UserSide;

public class ApplicationCommandReceiver extends BroadcastReceiver {
	private static final String TAG = ApplicationCommandReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		final ApplicationCommand command = new ApplicationCommand(intent);
		Log.i(TAG, "Received command: " + command.action);
		if (command.config != null) {
			Log.i(TAG, "Command included config. Applying new config.");
			// We don't have any config yet.
			if (!command.config.isEmpty()) throw new RuntimeException("Config contained unrecognised data.");
		}
		// Unknown actions, like unrecognised config, throw out of onReceive instead of being
		// ignored.
		switch (command.action) {
			case "left_side":
				setUserSide(context, UserSide.LEFT);
				break;
			case "right_side":
				setUserSide(context, UserSide.RIGHT);
				break;
			case "turn_off":
				turnOffApp(context, "Received application command");
				break;
			case "clear_error":
				EnvironmentErrorManager.clear(context);
				break;
			case "sync_config":
				// Nothing else to do here: the only config accepted is an empty one, already
				// checked above.
				if (command.config == null) throw new RuntimeException("Received request to sync config, but no config was provided.");
				break;
			default:
				throw new IllegalArgumentException("Unknown action: " + command.action);
		}
	}

	public static void turnOffApp(Context context, String reason) {
		Log.i(TAG, "Turning off app. Reason: " + reason);
		// If no persistent state is found, assume the app is already off.
		if (ServiceSettings.getSharedPreferences(context).contains("persistentState")) {
			ServiceController.ensureStopped(context);
		} else {
			Log.w(TAG, "Ignoring request to turn off app since it is already off");
		}
	}

	private void setUserSide(Context context, UserSide userSide) {
		// While running, the side goes straight to the live service; otherwise it is stored and
		// the service started, e.g. "left_side" on a stopped app stores the name of UserSide.LEFT.
		if (ServiceRunningStateHolder.isServiceRunning()) {
			ServiceRunningStateHolder.getServiceInstance().setSide(userSide);
		} else {
			final SharedPreferences prefs = ServiceSettings.getSharedPreferences(context);
			if (prefs.contains("persistentState"))
				Log.w(TAG, "Service is not running but has persistent state, so the app may not have shut down correctly.");
			// apply() updates the in-memory preferences at once and writes to disk in the
			// background.
			prefs.edit().putString("persistentState", userSide.name()).apply();
			ServiceController.ensureStarted(context);
		}
	}
}
