/*
 * Starts and stops RotationService by intent. From Android 8 it uses startForegroundService, which
 * requires the service to call startForeground shortly after, as RunningStateUpdater does.
 */
package cyvatro.sensorautorotation.processes.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public abstract class ServiceController {
    public static void ensureStarted(Context context) {
        Intent intent = new Intent(context, RotationService.class);

        ComponentName name;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            name = context.startForegroundService(intent);
        } else {
            name = context.startService(intent);
        }

        // A null component name means the system found no such service.
        if (name == null) {
            throw new RuntimeException("Service doesn't exist: " + intent.getComponent());
        }
    }

    public static void ensureStopped(Context context) {
        Intent intent = new Intent(context, RotationService.class);
        context.stopService(intent);
    }
}
