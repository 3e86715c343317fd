/*
 * Gives the service its private "service" SharedPreferences and throws when called from any other
 * process, so callers such as receivers must run in the service process.
 */
package cyvatro.sensorautorotation.processes.service;

import android.content.Context;
import android.content.SharedPreferences;

import cyvatro.sensorautorotation.CurrentProcess;

public abstract class ServiceSettings {
	public static SharedPreferences getSharedPreferences(Context context) {
		if (!CurrentProcess.isServiceProcess(context))
			throw new RuntimeException("Service settings accessed outside of the service process");
		return context.getSharedPreferences("service", Context.MODE_PRIVATE);
	}
}
