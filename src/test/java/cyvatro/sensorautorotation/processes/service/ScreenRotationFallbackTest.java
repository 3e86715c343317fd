/*
 * Repeats the halfway check with a window manager that refuses rotation watchers. The service can
 * then learn the screen's rotation only from configuration changes.
 */
package cyvatro.sensorautorotation.processes.service;

import android.view.Surface;

import org.junit.Before;
import org.junit.Test;

import cyvatro.sensorautorotation.ServiceProcessHost;

import static android.provider.Settings.System.USER_ROTATION;
import static org.junit.Assert.assertEquals;

public class ScreenRotationFallbackTest extends ServiceProcessHost {
    @Before
    public void windowManagerWithoutRotationWatchers() {
        // JUnit runs this after the base class's device() and before any command starts the
        // service.
        takesRotationWatchers = false;
    }

    @Test
    public void configurationChangesTrackTheScreenRotation() {
        command("left_side");
        reading(0, G, 0);
        assertEquals(Surface.ROTATION_270, setting(USER_ROTATION));

        // Short of halfway from the screen's new rotation, so it stays.
        readingAt(50);
        assertEquals(Surface.ROTATION_270, setting(USER_ROTATION));
    }
}
