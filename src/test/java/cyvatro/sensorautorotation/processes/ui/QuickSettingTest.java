/*
 * Drives the quick settings tile service under Robolectric against statuses reported through the
 * host. It checks the tile's state, label and icon. It also checks what a click does: it sends the
 * turn-off command while rotation is running, and it opens the dashboard when rotation is off or
 * before any status has arrived.
 */
package cyvatro.sensorautorotation.processes.ui;

import android.content.Intent;
import android.service.quicksettings.Tile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import cyvatro.sensorautorotation.R;
import cyvatro.sensorautorotation.UiProcessHost;
import cyvatro.sensorautorotation.processes.ui.dashboard.DashboardActivity;
import cyvatro.sensorautorotation.values.ApplicationStatus;
import cyvatro.sensorautorotation.values.UserSide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class QuickSettingTest extends UiProcessHost {
    /**
     * The service is built and created per test instance, so each test gets its own service, and
     * each test ends with onStopListening to pair its onStartListening.
     */
    private final QuickSettingService service = Robolectric.buildService(QuickSettingService.class).create().get();

    @Test
    public void theTileShowsTheStateAndAClickTurnsOffOrOpensTheDashboard() throws Exception {
        status.report(new ApplicationStatus(new ApplicationStatus.RunningState(UserSide.RIGHT, false), null));
        service.onStartListening();
        // Status changes reach the tile only after the main looper runs the queued work; the
        // second report below needs the same idle.
        ShadowLooper.idleMainLooper();
        Tile tile = service.getQsTile();
        assertEquals(Tile.STATE_ACTIVE, tile.getState());
        assertEquals(app.getText(R.string.user_rotation_right_side), tile.getLabel());
        assertEquals(R.drawable.app_right_side, tile.getIcon().getResId());

        service.onClick();
        lastCommand("turn_off");

        status.report(new ApplicationStatus(null, null));
        ShadowLooper.idleMainLooper();
        assertEquals(Tile.STATE_INACTIVE, tile.getState());
        assertEquals(R.drawable.quick_setting_off, tile.getIcon().getResId());

        // With the status now off, a click on a locked device opens the dashboard instead of
        // sending a command.
        shadowOf(service).setLocked(true);
        service.onClick();
        nextActivity(DashboardActivity.class);
        service.onStopListening();
    }

    @Test
    public void aClickBeforeTheStatusIsKnownWaitsForIt() {
        service.onStartListening();
        service.onClick();
        // No status has been delivered yet, so the click starts nothing until the looper is idled.
        assertNull(shadowOf(app).peekNextStartedActivity());

        ShadowLooper.idleMainLooper();

        // A click starts the dashboard twice, collapsing the shade and through a pending intent;
        // Android brings a single-top start to the dashboard already on top.
        Intent dashboard = nextActivity(DashboardActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, dashboard.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
        service.onStopListening();
    }
}
