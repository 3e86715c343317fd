/*
 * Turns the application off through ApplicationCommandReceiver.turnOffApp in three cases: the
 * device is shutting down, a screen on/off or user-switch broadcast arrives while the keyguard is
 * locked, or the user unlocks the device. start() registers the broadcast receivers and stop()
 * unregisters them. Each receiver also checks isStarted(), so it acts only while this state is
 * started. Screen and user-switch broadcasts share one receiver, which asks the KeyguardManager
 * whether the lock screen is showing.
 */
package cyvatro.sensorautorotation.processes.service;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import cyvatro.sensorautorotation.processes.service.api.ApplicationCommandReceiver;
import cyvatro.sensorautorotation.utilities.State;

public class AppDisabler extends State {
    private final Context context;
    private final KeyguardManager keyguardManager;

    public AppDisabler(Context context) {
        this.context = context;
        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    }

    @Override
    protected void start() {
        context.registerReceiver(shutdownReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));
        context.registerReceiver(screenChangedReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        context.registerReceiver(screenChangedReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        // User background and foreground broadcasts exist only from API 17, so older devices rely
        // on the screen on/off broadcasts alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            context.registerReceiver(screenChangedReceiver, new IntentFilter(Intent.ACTION_USER_BACKGROUND));
            context.registerReceiver(screenChangedReceiver, new IntentFilter(Intent.ACTION_USER_FOREGROUND));
        }

        // USER_PRESENT is sent once the keyguard has been dismissed, so this receiver turns the
        // app off without checking the lock state.
        context.registerReceiver(unlockReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    @Override
    protected void stop() {
        context.unregisterReceiver(unlockReceiver);
        // One call removes every filter registered for screenChangedReceiver, including the
        // optional user-switch ones.
        context.unregisterReceiver(screenChangedReceiver);
        context.unregisterReceiver(shutdownReceiver);
    }

    private final BroadcastReceiver shutdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isStarted()) {
                ApplicationCommandReceiver.turnOffApp(context, "Device is shutting down");
            }
        }
    };

    private final BroadcastReceiver screenChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isStarted() && isOnLockScreen()) {
                ApplicationCommandReceiver.turnOffApp(context, "Device is locked");
            }
        }
    };

    private final BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isStarted()) {
                ApplicationCommandReceiver.turnOffApp(context, "Device was locked");
            }
        }
    };

    /**
     * True when the keyguard is locked; below API 16 the restricted-input-mode check is the signal
     * available.
     */
    private boolean isOnLockScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return keyguardManager.isKeyguardLocked();
        } else {
            return keyguardManager.inKeyguardRestrictedInputMode();
        }
    }
}
