/*
 * Checks the two error paths of turning on: a missing accelerometer and denied settings writes.
 * Each posts an error notification whose tap opens a details screen, and stores lastError. Each
 * leaves the service stopped and the app off, and is cleared by dismissing the notification or by
 * clear_error.
 */
package cyvatro.sensorautorotation.processes.service;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Process;

import org.junit.Test;

import cyvatro.sensorautorotation.R;
import cyvatro.sensorautorotation.ServiceProcessHost;
import cyvatro.sensorautorotation.processes.ui.DeviceUnsupportedActivity;
import cyvatro.sensorautorotation.processes.ui.MessageDialogActivity;

import static android.provider.Settings.System.ACCELEROMETER_ROTATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ErrorsTest extends ServiceProcessHost {
    private Notification error() {
        // Errors are posted under notification id 3; null means no error is shown.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3);
    }

    private String lastError() {
        return ServiceSettings.getSharedPreferences(app).getString("lastError", null);
    }

    @Test
    public void aMissingSensorIsReportedAndTurnsTheAppOff() throws Exception {
        // Removed before the app is turned on, so turning on meets no accelerometer.
        shadowOf(sensors).removeSensor(accelerometer);

        command("left_side");

        assertEquals(app.getText(R.string.device_problem), error().extras.getCharSequence(Notification.EXTRA_TITLE));
        // The PendingIntent's saved intent shows which screen a tap would open.
        Intent details = shadowOf(error().contentIntent).getSavedIntent();
        assertEquals(DeviceUnsupportedActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(R.string.device_problem_explanation_sensor, details.getIntExtra("explanation", 0));
        assertTrue(lastError().contains("NOT_FOUND"));
        assertNull(service);
        assertFalse(ServiceSettings.getSharedPreferences(app).contains("persistentState"));

        // Dismissing the notification clears the error.
        error().deleteIntent.send();
        // Delivers the delete broadcast so its receiver runs before the checks.
        host();
        assertNull(error());
        assertNull(lastError());
    }

    @Test
    public void settingsThatCantBeWrittenAreReportedAndTurnTheAppOff() {
        // App ops report that writing system settings fails for this app.
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);

        command("left_side");

        assertEquals(app.getText(R.string.permission_needed_summary), error().extras.getCharSequence(Notification.EXTRA_TITLE));
        Intent details = shadowOf(error().contentIntent).getSavedIntent();
        assertEquals(MessageDialogActivity.class.getName(), details.getComponent().getClassName());
        // The message starts with the denied-write text, and more may follow it.
        assertTrue(details.getCharSequenceExtra("message").toString()
                .startsWith(app.getText(R.string.environment_error_system_setting_write_denied_message).toString()));
        assertTrue(lastError().contains("generic"));
        assertNull(service);
        assertEquals("nothing could be written", 1, setting(ACCELEROMETER_ROTATION));

        // Clears the error in the same way that dismissing the notification does.
        command("clear_error");
        assertNull(error());
        assertNull(lastError());
    }
}
