/*
 * Checks the UI side of error notifications. Each error's notification opens its details screen,
 * and opening that screen sends clear_error to the service process.
 */
package cyvatro.sensorautorotation.processes.ui;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cyvatro.sensorautorotation.R;
import cyvatro.sensorautorotation.UiProcessHost;
import cyvatro.sensorautorotation.errors.GenericError;
import cyvatro.sensorautorotation.errors.SensorError;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ErrorDetailsTest extends UiProcessHost {
    @Test
    public void theErrorNotificationOpensItsDetailsWhichClearTheError() {
        // showError returns a PendingIntent whose saved intent opens the details screen.
        Intent details = shadowOf(new GenericError(app, R.string.permission_needed_summary, "Denied.").showError(app)).getSavedIntent();
        MessageDialogActivity activity = Robolectric.buildActivity(MessageDialogActivity.class, details).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the error's text followed by a space and more.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("Denied. "));
        lastCommand("clear_error");

        dialog.dismiss();
        // Runs the dismiss callbacks, which finish the activity.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());

        // Cleared so the next check can only pass on a clear_error sent by the unsupported-device
        // screen.
        shadowOf(app).clearBroadcastIntents();
        details = shadowOf(new SensorError(app, SensorError.Type.NOT_FOUND).showError(app)).getSavedIntent();
        Robolectric.buildActivity(DeviceUnsupportedActivity.class, details).setup();
        lastCommand("clear_error");
    }
}
