/*
 * Base class for service-process tests, which drive the app only through broadcasts, sensor
 * readings and settings, then call host() to let everything settle. host() idles the main looper
 * over and over. On each pass it applies a locked USER_ROTATION to the shadow display, and it
 * creates, restarts or destroys the single RotationService controller as the app queued starts and
 * stops. It stops after a pass that changes nothing. The window manager is a dynamic proxy
 * installed into WindowManagerGlobal before each test. It records rotation watchers in a static
 * list that host() notifies on every forced rotation.
 */
package cyvatro.sensorautorotation;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.Display;
import android.view.IRotationWatcher;
import android.view.IWindowManager;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import cyvatro.sensorautorotation.processes.service.RotationService;
import cyvatro.sensorautorotation.values.ApplicationCommand;

import static org.robolectric.Shadows.shadowOf;

/**
 * Android around a test of the service process: a device with an accelerometer and auto-rotate
 * on, that delivers broadcasts and starts and stops RotationService when the app asks it to. Its
 * window manager turns the display to USER_ROTATION while auto-rotate is off, and tells its
 * rotation watchers (where it takes them) and the changed configuration.
 * Each test ends the app's own way, with turn_off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServiceProcess.class)
public abstract class ServiceProcessHost {
    /**
     * Standard gravity, about 9.81 m/s²; a device at rest reads a vector of this magnitude.
     */
    protected static final float G = SensorManager.STANDARD_GRAVITY;

    protected final Application app = RuntimeEnvironment.getApplication();
    protected final ContentResolver settings = app.getContentResolver();
    protected final SensorManager sensors = app.getSystemService(SensorManager.class);
    /**
     * Added to the sensor manager in device(); tests that want no accelerometer pass this same
     * object to removeSensor.
     */
    protected Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    /**
     * Null whenever RotationService is not running, because host() sets and clears it. Tests
     * assert null here to see that the app stopped the service.
     */
    protected ServiceController<RotationService> service;
    private final Display display = app.getSystemService(WindowManager.class).getDefaultDisplay();

    protected static boolean takesRotationWatchers = true;
    private static final List<Object> watchers = new ArrayList<>();
    /**
     * Handles every IWindowManager call. watchRotation stores its watcher, or throws when watchers
     * are refused. removeRotationWatcher drops the watcher, and every other method does nothing.
     */
    private static final Object windowManager = Proxy.newProxyInstance(IWindowManager.class.getClassLoader(),
            new Class<?>[] { IWindowManager.class }, (proxy, method, args) -> {
                if (method.getName().equals("watchRotation") && !takesRotationWatchers) throw new SecurityException();
                if (method.getName().equals("watchRotation")) watchers.add(args[0]);
                if (method.getName().equals("removeRotationWatcher")) watchers.remove(args[0]);
                // A proxy handler may not return null for a primitive return type, so int and
                // boolean methods get 0 and false.
                return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
            });

    @Before
    public void device() {
        // Points WindowManagerGlobal's cached service at the proxy before each test, so window
        // manager calls from the app reach it.
        ReflectionHelpers.setStaticField(WindowManagerGlobal.class, "sWindowManagerService", windowManager);
        shadowOf(sensors).addSensor(accelerometer);
        // Auto-rotate starts on, so any 0 seen later was written by the app.
        Settings.System.putInt(settings, Settings.System.ACCELEROMETER_ROTATION, 1);
        // Runs whatever the setup queued on the main looper before the test body starts.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void turnOff() {
        command("turn_off");
    }

    /** Sends an application command, as the UI process does. */
    protected void command(String action) {
        send(new ApplicationCommand(action).asIntent(app));
    }

    protected void send(Intent broadcast) {
        app.sendBroadcast(broadcast);
        // Settles the broadcast's effects before the caller asserts, including any services
        // started or stopped in response.
        host();
    }

    /** Runs what is queued, starting and stopping the service as asked, until nothing is left. */
    protected void host() {
        // Each pass can cause more work, so passes repeat until one changes nothing. A forced
        // rotation reaches the app, which may write USER_ROTATION again or queue a service start.
        boolean changed = true;
        while (changed) {
            ShadowLooper.idleMainLooper();
            changed = false;
            int rotation = setting(Settings.System.USER_ROTATION);
            // Mimics a locked rotation. With auto-rotate off, USER_ROTATION 3 and the display at
            // 0, the display is set to 3 and watchers hear 3. The configuration becomes landscape,
            // since 3 % 2 is 1.
            if (setting(Settings.System.ACCELEROMETER_ROTATION) == 0 && rotation != display.getRotation()) {
                shadowOf(display).setRotation(rotation);
                for (Object watcher : watchers) rotated((IRotationWatcher) watcher, rotation);
                Configuration configuration = new Configuration(app.getResources().getConfiguration());
                configuration.orientation = rotation % 2 == 0 ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
                app.onConfigurationChanged(configuration);
                changed = true;
            }
            // The update clause sets changed after every drained intent. So any start, even one
            // for another service, forces another pass.
            for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; changed = true) {
                if (start.getComponent().getClassName().equals(RotationService.class.getName())) {
                    // The first start creates the controller from its intent. Later starts reuse
                    // it and only deliver another onStartCommand, always with flags 0 and start id
                    // 1.
                    if (service == null) service = Robolectric.buildService(RotationService.class, start).create();
                    service.startCommand(0, 1);
                }
            }
            for (Intent stop; (stop = shadowOf(app).getNextStoppedService()) != null; changed = true) {
                // Destroying and nulling means the next start builds a fresh RotationService.
                if (service != null && stop.getComponent().getClassName().equals(RotationService.class.getName())) {
                    service.destroy();
                    service = null;
                }
            }
        }
    }

    private static void rotated(IRotationWatcher watcher, int rotation) {
        try {
            watcher.onRotationChanged(rotation);
        } catch (RemoteException e) {
            // Rethrown unchecked, since host() and its callers declare no checked exceptions.
            throw new RuntimeException(e);
        }
    }

    /** The accelerometer reads the push against gravity, in the device's axes. */
    protected void reading(float x, float y, float z) {
        // Reaches only listeners registered at this moment, so a reading sent while the app has
        // unregistered is lost.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] { x, y, z }).setTimestamp(System.nanoTime()).build());
        host();
    }

    /** Held upright, up lying this many degrees clockwise from the device's top edge. */
    protected void readingAt(double degrees) {
        // For example, readingAt(0) gives (0, G, 0) and readingAt(90) gives about (G, 0, 0).
        reading((float) (G * Math.sin(Math.toRadians(degrees))), (float) (G * Math.cos(Math.toRadians(degrees))), 0);
    }

    protected int setting(String name) {
        // Returns -1 when the setting was never written.
        return Settings.System.getInt(settings, name, -1);
    }
}
