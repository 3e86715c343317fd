/*
 * Checks when preference changes and explicit requests send the sync_config command to the service
 * process.
 */
package cyvatro.sensorautorotation.processes.ui.preferences;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import cyvatro.sensorautorotation.UiProcessHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConfigSyncTest extends UiProcessHost {
    @Test
    public void preferenceChangesAndRequestsSendTheConfig() {
        ApplicationSettings.getSharedPreferences(app).edit().putBoolean("userInstructed", true).commit();
        // Changing userInstructed sends no broadcast, while any other key, as below, sends
        // sync_config with an empty bundle.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        ApplicationSettings.getSharedPreferences(app).edit().putBoolean("some_setting", true).commit();
        assertEquals(0, lastCommand("sync_config").getBundleExtra(null).size());

        // Cleared so the next check sees only the command the receiver sends on an explicit
        // request.
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent(app, SendConfigReceiver.class));
        ShadowLooper.idleMainLooper();
        assertEquals(0, lastCommand("sync_config").getBundleExtra(null).size());
    }
}
