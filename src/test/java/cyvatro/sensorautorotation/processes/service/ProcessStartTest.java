/*
 * Checks what the service process does at start, before any command, and how it reacts to its
 * package being replaced.
 */
package cyvatro.sensorautorotation.processes.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import cyvatro.sensorautorotation.ServiceProcessHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class ProcessStartTest extends ServiceProcessHost {
    @Test
    public void startRecordsTheVersionAndSetsUpTheNotificationChannels() {
        // Read before any command is sent, so the start of the process wrote it.
        assertEquals(1, ServiceSettings.getSharedPreferences(app).getInt("appVersion", 0));

        List<String> channels = new ArrayList<>();
        for (NotificationChannel channel : app.getSystemService(NotificationManager.class).getNotificationChannels()) {
            channels.add(channel.getId() + " " + channel.getImportance());
        }
        // Importances 3, 2 and 4 are NotificationManager's IMPORTANCE_DEFAULT, IMPORTANCE_LOW and
        // IMPORTANCE_HIGH, listed in the order the manager returns the channels.
        assertEquals(List.of("controls 3", "upgrades 2", "errors 4"), channels);
    }

    @Test
    public void aPackageUpdateRestartsTheServiceOnlyIfItWasOn() {
        send(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // With no persistentState stored, the update starts nothing.
        assertNull(service);

        // The app was on for the left side when the old version's process was ended.
        ServiceSettings.getSharedPreferences(app).edit().putString("persistentState", "LEFT").commit();
        send(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));

        assertNotNull(service);
        // The restarted service took over auto-rotate again.
        assertEquals(0, setting(android.provider.Settings.System.ACCELEROMETER_ROTATION));
    }
}
