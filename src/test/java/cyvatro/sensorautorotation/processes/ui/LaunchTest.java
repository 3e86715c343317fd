/*
 * Checks what launching the app shows: the instructions on first launch until they are closed, and
 * a permission request when system settings can't be written. With no accelerometer it shows the
 * unsupported-device screen, with its uninstall button. Every launch starts from the package
 * manager's launcher intent, which must name DashboardActivity.
 */
package cyvatro.sensorautorotation.processes.ui;

import android.app.AppOpsManager;
import android.content.Intent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cyvatro.sensorautorotation.R;
import cyvatro.sensorautorotation.UiProcessHost;
import cyvatro.sensorautorotation.processes.ui.dashboard.DashboardActivity;
import cyvatro.sensorautorotation.processes.ui.preferences.ApplicationSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends UiProcessHost {
    private Intent launcher() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(DashboardActivity.class.getName(), launch.getComponent().getClassName());
        return launch;
    }

    @Test
    public void firstLaunchShowsTheInstructionsOverTheDashboardUntilTheyAreClosed() {
        Robolectric.buildActivity(DashboardActivity.class, launcher()).setup();
        Intent instructions = nextActivity(InstructionsActivity.class);
        // On a fresh install, the dashboard starts the instructions with first_run true.
        assertTrue(instructions.getBooleanExtra("first_run", false));

        InstructionsActivity shown = Robolectric.buildActivity(InstructionsActivity.class, instructions).setup().get();
        // The home (up) menu item closes the instructions and records userInstructed.
        shadowOf(shown).clickMenuItem(android.R.id.home);

        assertTrue(shown.isFinishing());
        assertTrue(ApplicationSettings.getSharedPreferences(app).getBoolean("userInstructed", false));
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, launcher()).setup().get();
        // With userInstructed stored, launching again starts nothing over the dashboard.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(dashboard.isFinishing());
    }

    @Test
    public void withoutPermissionToWriteSettingsTheDashboardAsksForIt() {
        // Writing system settings is made to fail for this app through app ops.
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);

        Robolectric.buildActivity(DashboardActivity.class, launcher()).setup();

        // The latest dialog holds the dashboard's views, with the normal contents hidden and the
        // permission contents shown.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.dashboard_normal_contents_container).getVisibility());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.dashboard_permission_contents_container).getVisibility());
    }

    @Test
    public void aDeviceWithoutAccelerometerGetsTheUnsupportedScreenWhichUninstalls() {
        // Taken away before launch, so the dashboard finds no accelerometer.
        shadowOf(app.getSystemService(SensorManager.class)).removeSensor(accelerometer);

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, launcher()).setup().get();
        // The dashboard finishes at once and hands over to DeviceUnsupportedActivity.
        assertTrue(dashboard.isFinishing());
        Intent unsupported = nextActivity(DeviceUnsupportedActivity.class);

        DeviceUnsupportedActivity shown = Robolectric.buildActivity(DeviceUnsupportedActivity.class, unsupported).setup().get();
        assertEquals(app.getText(R.string.device_problem_explanation_sensor),
                ((TextView) shown.findViewById(R.id.device_unsupported_explanation)).getText());
        shown.findViewById(R.id.device_unsupported_uninstall).performClick();

        // The uninstall button sends turn_off and starts ACTION_DELETE for package:<this package>.
        lastCommand("turn_off");
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), uninstall.getData());
    }
}
