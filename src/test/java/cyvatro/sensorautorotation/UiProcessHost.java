/*
 * Base class for UI-process tests. Before each test it adds an accelerometer and binds a fake
 * status service. lastCommand and nextActivity check what the UI sent out.
 */
package cyvatro.sensorautorotation;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;

import cyvatro.sensorautorotation.processes.service.api.ApplicationCommandReceiver;
import cyvatro.sensorautorotation.values.ApplicationStatus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Android around a test of the UI process: a device with an accelerometer, and across the process
 * boundary a service process that says the app is off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UiProcess.class)
public abstract class UiProcessHost {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    protected ServiceProcessStatus status;

    @Before
    public void device() {
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(accelerometer);
        // Tests push later states through status.report(); until then this status holds.
        status = ServiceProcessStatus.bind(app, new ApplicationStatus(null, null));
    }

    /** The last broadcast sent, checked to be an application command for the service process. */
    protected Intent lastCommand(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // With no broadcast sent this throws, failing the test; earlier broadcasts are never
        // checked.
        Intent last = sent.get(sent.size() - 1);
        assertEquals(ApplicationCommandReceiver.class.getName(), last.getComponent().getClassName());
        assertEquals(action, last.getAction());
        return last;
    }

    protected Intent nextActivity(Class<?> expected) {
        // Takes the started activity off the shadow's queue, so each call checks the next one.
        // With none queued, next is null and the test fails.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }
}
