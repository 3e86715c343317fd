/*
 * Reports screen-on and screen-off broadcasts to its subscribers as plain events, registering a
 * receiver only between the first subscription and the last unsubscription. The event carries no
 * value; isInteractive reads the power manager's current answer on demand.
 */
package cyvatro.sensorautorotation.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import cyvatro.sensorautorotation.utilities.eventhandling.EventRegistrarAdaptor;

/**
 * Reports whenever the device becomes interactive (screen on) or stops being so. It listens to the
 * system only while it has subscribers.
 */
public class DeviceInteractivityMonitor extends EventRegistrarAdaptor {
    private final Context context;
    private final PowerManager powerManager;

    private final BroadcastReceiver screenChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions give the same report; a subscriber tells them apart by calling
            // isInteractive.
            report();
        }
    };

    public DeviceInteractivityMonitor(Context context) {
        this.context = context;
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    public boolean isInteractive() {
        // isInteractive() exists from API 20; isScreenOn() is the older name for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return powerManager.isInteractive();
        } else {
            //noinspection deprecation
            return powerManager.isScreenOn();
        }
    }

    @Override
    protected void subscribeToAdaptee() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered at run time, since the system doesn't deliver screen on and off broadcasts to
        // receivers declared in the manifest; with no handler given, onReceive runs on the main
        // thread.
        context.registerReceiver(screenChanged, filter);
    }

    @Override
    protected void unsubscribeFromAdaptee() {
        context.unregisterReceiver(screenChanged);
    }
}
