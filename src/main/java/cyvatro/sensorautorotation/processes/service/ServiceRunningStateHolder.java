/*
 * Tracks whether the service is running by holding at most one ServiceRunningState at a time, and
 * tells onStartedOrStopped subscribers after each change. serviceStarted and serviceStopped must
 * alternate; calling either twice in a row throws.
 */
package cyvatro.sensorautorotation.processes.service;

import cyvatro.sensorautorotation.utilities.eventhandling.UpdatingEventRegistrar;

public abstract class ServiceRunningStateHolder {
	private static ServiceRunningState instance = null;

	public static final UpdatingEventRegistrar onStartedOrStopped = new UpdatingEventRegistrar();

	public static void serviceStarted(ServiceRunningState instance) {
		if (ServiceRunningStateHolder.instance != null) throw new RuntimeException("Already have an instance");
		// Set before report() so subscribers already see isServiceRunning() as true.
		ServiceRunningStateHolder.instance = instance;
		onStartedOrStopped.report();
	}

	public static void serviceStopped() {
		if (instance == null) throw new RuntimeException("Already stopped");
		instance = null;
		onStartedOrStopped.report();
	}

	public static boolean isServiceRunning() {
		return instance != null;
	}

	public static ServiceRunningState getServiceInstance() {
		if (instance == null) throw new IllegalStateException("The service is not running.");
		return instance;
	}
}
