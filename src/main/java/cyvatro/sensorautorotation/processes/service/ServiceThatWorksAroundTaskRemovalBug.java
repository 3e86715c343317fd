/*
 * Base service that, when its task is removed, first sends a burst of broadcasts to DummyReceiver
 * and then launches DummyActivity.
 */
package cyvatro.sensorautorotation.processes.service;

import android.app.Service;
import android.content.Intent;

import cyvatro.sensorautorotation.utilities.BroadcastKillFix;

abstract class ServiceThatWorksAroundTaskRemovalBug extends Service {
	@Override
    public void onTaskRemoved(final Intent rootIntent) {
		clearImmediateDeath();
		clearPendingDeath();
	}

	private void clearImmediateDeath() {
		// Flood the process with broadcasts to keep it alive after the task is removed.
		final Intent intent = new Intent(this, DummyReceiver.class);
		BroadcastKillFix.apply(intent);
		for (int i = 0; i < 50; i++) {
			sendBroadcast(intent);
		}
	}

	private void clearPendingDeath() {
		final Intent intent = new Intent(this, DummyActivity.class);
		// A service has no activity task of its own, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
