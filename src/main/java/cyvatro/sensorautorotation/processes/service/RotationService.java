/*
 * Android service that hosts the running application. The first onStartCommand creates and starts
 * a ServiceRunningState, and onDestroy stops and drops it. A static field records the started
 * instance, so a second instance fails fast. START_STICKY asks the system to recreate the service
 * after it is killed.
 */
package cyvatro.sensorautorotation.processes.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class RotationService extends ServiceThatWorksAroundTaskRemovalBug {
    private static final String TAG = RotationService.class.getSimpleName();

    private ServiceRunningState serviceInstance;
    private static RotationService startedInstance;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only one instance of the service may be started at a time.
        if (startedInstance != null){
            if (startedInstance != this) {
                throw new RuntimeException("Service onStartCommand() called on a different instance of the service.");
            } else {
                Log.w(TAG, "Service onStartCommand() was called a second time on the same instance.");
            }
        } else {
            startedInstance = this;
        }

        // Start everything, once per instance.
        if (serviceInstance == null) {
            // Guarded by the null check, so a repeated start command does not build a second set
            // of components.
            serviceInstance = new ServiceRunningState(this);
            serviceInstance.ensureStarted();
        }

        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven by start and stop commands.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (startedInstance == null){
            Log.w(TAG, "Service onDestroy() was called, but the service wasn't started.");
        } else {
            if (startedInstance != this) {
                throw new RuntimeException("Service onDestroy() called on a different instance of the service.");
            } else {
                startedInstance = null;
            }
        }

        if (serviceInstance != null) {
            // Runs after the static field is cleared, and only once per instance because the field
            // is then nulled.
            serviceInstance.ensureStopped();
            serviceInstance = null;
        }
    }
}
