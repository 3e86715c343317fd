/*
 * Restarts the service after an app update when the service settings still hold a
 * "persistentState" entry; any other broadcast action is only logged as a warning.
 */
package cyvatro.sensorautorotation.processes.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UpgradeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.i(UpgradeReceiver.class.getSimpleName(), "Received intent: " + intent.getAction());

		// Reading ServiceSettings throws outside the service process, so this receiver has to run
		// there.
		if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
			// If the service was running, it recorded a persistent state, so restart it.
			final boolean wasRunning = ServiceSettings.getSharedPreferences(context).contains("persistentState");
			if (wasRunning) {
				ServiceController.ensureStarted(context);
			}
		} else {
			Log.w(UpgradeReceiver.class.getSimpleName(), "Unknown action: " + intent.getAction());
		}
	}
}
