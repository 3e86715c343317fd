/*
 * Checks RotationService end to end through ServiceProcessHost. Side commands persist the side,
 * switch system auto-rotate off and register one accelerometer listener. Each accepted reading
 * then writes USER_ROTATION for that side. The tests also cover turning off, the foreground
 * notification and its buttons, and pausing the sensor while the device is not interactive. They
 * also cover what happens when the task is removed.
 */
package cyvatro.sensorautorotation.processes.service;

import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;

import java.util.List;

import cyvatro.sensorautorotation.R;
import cyvatro.sensorautorotation.ServiceProcessHost;
import cyvatro.sensorautorotation.processes.ui.dashboard.DashboardActivity;

import static android.provider.Settings.System.ACCELEROMETER_ROTATION;
import static android.provider.Settings.System.USER_ROTATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RotationServiceTest extends ServiceProcessHost {
    private SharedPreferences prefs() {
        return ServiceSettings.getSharedPreferences(app);
    }

    private Notification notification() {
        // Reads the controller's service, so it is valid only while the service runs.
        return shadowOf(service.get()).getLastForegroundNotification();
    }

    @Test
    public void turningOnForASideTakesOverAutoRotateAndListensToTheSensor() {
        command("left_side");

        assertEquals("LEFT", prefs().getString("persistentState", null));
        assertEquals(0, setting(ACCELEROMETER_ROTATION));
        assertEquals(Surface.ROTATION_0, setting(USER_ROTATION));
        assertEquals(1, shadowOf(sensors).getListeners().size());
        assertEquals(R.drawable.app_left_side, notification().getSmallIcon().getResId());
    }

    @Test
    public void readingsKeepTheScreenUprightForTheUsersSide() {
        command("left_side");
        // Lying on the left side, the user holds the device with its left edge down.
        reading(G, 0, 0);
        assertEquals(Surface.ROTATION_0, setting(USER_ROTATION));
        // For a left-side user, gravity along +y, the device held upright, gives 270, while
        // gravity along +x gave 0.
        reading(0, G, 0);
        assertEquals(Surface.ROTATION_270, setting(USER_ROTATION));

        // Switching side while running re-proposes at once.
        command("right_side");
        // Switching to the right side turns the last reading (0, G, 0) into 90 with no new
        // reading. For this side, gravity along -x gives 0.
        assertEquals(Surface.ROTATION_90, setting(USER_ROTATION));
        reading(-G, 0, 0);
        assertEquals(Surface.ROTATION_0, setting(USER_ROTATION));
    }

    @Test
    public void readingsTooFlatMovingOrShortOfHalfwayKeepTheRotation() {
        command("left_side");
        reading(0, G, 0);
        assertEquals(Surface.ROTATION_270, setting(USER_ROTATION));

        // A flat reading: all of gravity is on z and none is in the screen's plane.
        reading(0, 0, G);
        // A moving reading: its magnitude is about 2.06 G, far from G.
        reading(0, 2 * G, 0.5f * G);
        // At 50 degrees from (0, G) toward (G, 0) the rotation stays 270, but at 70 it turns to 0.
        // So the switch point lies between 50 and 70 degrees.
        readingAt(50);
        assertEquals(Surface.ROTATION_270, setting(USER_ROTATION));

        readingAt(70);
        assertEquals(Surface.ROTATION_0, setting(USER_ROTATION));
    }

    @Test
    public void turningOffHandsAutoRotateBack() {
        command("left_side");
        reading(0, G, 0);

        command("turn_off");

        assertEquals(1, setting(ACCELEROMETER_ROTATION));
        // USER_ROTATION is reset to 0 even though the last reading had set 270.
        assertEquals(Surface.ROTATION_0, setting(USER_ROTATION));
        assertFalse(prefs().contains("persistentState"));
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void notificationShowsTheStateAndItsButtonsSendCommands() {
        command("left_side");
        assertEquals(app.getText(R.string.status_waiting_sensor), notification().extras.getCharSequence(Notification.EXTRA_TITLE));
        // Until the first reading, the notification says it is waiting and shows an indeterminate
        // progress bar.
        assertTrue(notification().extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());

        reading(G, 0, 0);
        assertEquals(app.getText(R.string.user_rotation_left_side), notification().extras.getCharSequence(Notification.EXTRA_TITLE));
        assertFalse(notification().extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));

        // Inflates the notification's RemoteViews so its buttons can be clicked like real views.
        View shown = notification().contentView.apply(app, new FrameLayout(app));
        shown.findViewById(R.id.notification_left_side_button).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The left button, for the side already on, sends its broadcast to DummyReceiver.
        assertEquals(DummyReceiver.class.getName(), sent.get(sent.size() - 1).getComponent().getClassName());
        shown.findViewById(R.id.notification_right_side_button).performClick();
        // Delivers the right button's broadcast, which switches the side.
        host();
        assertEquals("RIGHT", prefs().getString("persistentState", null));
        assertEquals(R.drawable.app_right_side, notification().getSmallIcon().getResId());
    }

    @Test
    public void sensorPausesWhileTheDeviceIsNotInteractive() {
        command("left_side");
        PowerManager power = app.getSystemService(PowerManager.class);

        shadowOf(power).setIsInteractive(false);
        // Both the power state and the broadcast are set, so the service sees a non-interactive
        // device when the broadcast arrives.
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(shadowOf(sensors).getListeners().isEmpty());

        shadowOf(power).setIsInteractive(true);
        send(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // Pausing the sensor keeps the app on.
        assertTrue(prefs().contains("persistentState"));
    }

    @Test
    public void removingTheTaskFloodsDummyReceiverAndStartsDummyActivity() {
        command("left_side");
        // Cleared so the count below holds only the broadcasts sent on task removal.
        shadowOf(app).clearBroadcastIntents();

        service.get().onTaskRemoved(null);

        assertEquals(DummyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // One onTaskRemoved call results in exactly 50 broadcasts.
        assertEquals(50, shadowOf(app).getBroadcastIntents().size());
    }
}
