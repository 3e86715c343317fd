/*
 * Checks that the service process turns the app off in four cases: the keyguard locks, the user
 * unlocks, the device shuts down, or auto-rotate is turned back on from outside.
 */
package cyvatro.sensorautorotation.processes.service;

import android.app.KeyguardManager;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;

import cyvatro.sensorautorotation.ServiceProcessHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AutomaticTurnOffTest extends ServiceProcessHost {
    private boolean on() {
        // The app is taken to be on while persistentState is stored.
        return ServiceSettings.getSharedPreferences(app).contains("persistentState");
    }

    @Test
    public void lockingUnlockingOrShuttingDownTurnsTheAppOff() {
        command("left_side");
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue("a screen that goes off without locking leaves the app on", on());
        // Only a screen-off broadcast with the keyguard locked turns the app off.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(on());
        assertNull(service);

        for (String action : new String[] { Intent.ACTION_USER_PRESENT, Intent.ACTION_SHUTDOWN }) {
            // Turns the app back on before each broadcast, so every broadcast is tested from the
            // on state.
            command("right_side");
            assertTrue(on());
            send(new Intent(action));
            assertFalse(action, on());
        }
    }

    @Test
    public void turningSystemAutoRotateBackOnTurnsTheAppOff() {
        command("left_side");
        assertTrue(on());

        // Written from outside the app, as a user would in system settings; host() then lets the
        // app notice.
        Settings.System.putInt(settings, Settings.System.ACCELEROMETER_ROTATION, 1);
        host();

        assertFalse(on());
        assertEquals(1, setting(Settings.System.ACCELEROMETER_ROTATION));
    }
}
