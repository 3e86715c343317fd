/*
 * Drives the app's UI under Robolectric by following activity starts one by one. After a fake
 * accelerometer and a fixed service status are set up, each pass starts the activity named by the
 * current intent, picks the window a user would see, prints its text tree and saves a screenshot,
 * then takes the next intent that was started. When no intent is left, the activities are torn
 * down in reverse order.
 */
package cyvatro.sensorautorotation;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cyvatro.sensorautorotation.values.ApplicationStatus;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not part of the test run: mvn test -Dtest=Launcher). With Robolectric as the host, it
 * does what Android's launcher does: resolves the launcher activity from the manifest and starts it
 * in the :ui process, with every activity that it starts in turn. It prints what each window shows
 * and saves screenshots as target/screen-N.png. The device has an accelerometer; the service
 * process, which isn't run here, answers that the app is off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UiProcess.class, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    /**
     * Controllers of every activity started, oldest first, kept so the end of the run can pause,
     * stop and destroy each one.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Added to the shadow SensorManager before the first activity starts, so anything that
        // lists accelerometers while starting finds one.
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ServiceProcessStatus.bind(app, new ApplicationStatus(null, null));

        // Null when the manifest has no launcher activity, in which case the loop never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        int screen = 0;
        while (intent != null) {
            System.out.println("Starting " + intent.getComponent().getClassName());
            Dialog before = ShadowDialog.getLatestDialog();
            Activity activity = start(intent);
            // Comparing with the dialog seen before the start keeps an older dialog from being
            // taken for this activity's window; when there is no dialog at all, the comparison
            // fails before isShowing is called.
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog that the activity opened is its window on the screen.
            View window = dialog != before && dialog.isShowing()
                    ? dialog.getWindow().getDecorView()
                    : activity.getWindow().getDecorView();
            show(window, "");
            save(window, "target/screen-" + ++screen + ".png");
            // getNextStartedActivity takes the oldest intent not yet handled, so each start made
            // by an activity is followed in turn, and null ends the loop.
            intent = shadowOf(app).getNextStartedActivity();
        }
        // The user leaves: every activity goes away as on Android, the newest first.
        for (int i = started.size() - 1; i >= 0; i--) started.get(i).pause().stop().destroy();
    }

    private Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume and makes it visible; idling
        // the main looper then runs the tasks it posted, so the window has settled before it is
        // read.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper();
        started.add(controller);
        return controller.get();
    }

    private static void show(View view, String indent) {
        // An invisible view is skipped with all its children; visible TextViews with text, buttons
        // included, print one line each, indented two spaces per level.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + (view.isSelected() ? " (selected)" : "") + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) show(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }

    private static void save(View view, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Filled white first, so areas the view leaves transparent show white in the PNG; the
        // bitmap takes the view's laid-out size.
        bitmap.eraseColor(0xFFFFFFFF);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + path);
    }
}
