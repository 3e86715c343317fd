/*
 * Fills in the problem report and sends it through a shadow package manager that knows only the
 * mail apps a test installs. The first test checks the validation errors, the no-email-app toast
 * and the chooser with the composed body. The second fills the log buffer and rotates the report.
 * It then checks that the logs captured on opening reach the email while the saved state stays
 * below the suggested IPC size.
 */
package cyvatro.sensorautorotation.processes.ui.feedback;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cyvatro.sensorautorotation.R;
import cyvatro.sensorautorotation.UiProcessHost;
import cyvatro.sensorautorotation.utilities.ComponentNameExtensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReportProblemTest extends UiProcessHost {
    private ReportProblemActivity activity;

    /**
     * Sets the text and returns the field, so its error can be checked after a send.
     */
    private EditText field(int id, String text) {
        EditText field = activity.findViewById(id);
        field.setText(text);
        return field;
    }

    /** An app that takes mailto: links, as the system's package manager knows it. */
    private void install(ComponentName mailer) throws Exception {
        PackageManager packages = app.getPackageManager();
        shadowOf(packages).addActivityIfNotPresent(mailer);
        // Implicit startActivity resolution requires CATEGORY_DEFAULT, so a filter without it
        // would never match the SENDTO mailto intent.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(packages).addIntentFilterForActivity(mailer, filter);
    }

    @Test
    public void sendingNeedsThreeAnswersAndAnEmailApp() throws Exception {
        activity = Robolectric.buildActivity(ReportProblemActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        EditText steps = field(R.id.problem_steps, "Lay down on my left side");
        // Only the blank answer and this padded three-letter one get errors; the full steps answer
        // passes.
        EditText problem = field(R.id.problem_problem, " abc ");
        EditText expected = field(R.id.problem_expected, "");
        shadowOf(activity).clickMenuItem(R.id.action_send);
        assertNull(steps.getError());
        assertNotNull(problem.getError());
        assertNotNull(expected.getError());

        field(R.id.problem_problem, "The screen turned sideways");
        field(R.id.problem_expected, "It to stay upright for me");
        // An app registered as ComponentNameExtensions.unsupportedAction still counts as no email
        // app, so sending shows a toast and keeps the report open.
        install(ComponentNameExtensions.unsupportedAction);
        shadowOf(activity).clickMenuItem(R.id.action_send);
        assertEquals(app.getText(R.string.email_error_no_email_app), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        install(new ComponentName("com.example.mail", "com.example.mail.Compose"));
        shadowOf(activity).clickMenuItem(R.id.action_send);

        // The send goes through a chooser whose EXTRA_INTENT is the email, aimed at the one real
        // mailer.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.mail", email.getPackage());
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        // The body must contain the app version, the three labelled answers, device and sensor
        // details, and log lines such as the process creation entry.
        for (String part : new String[] { "App version:\n1.0 (1)", "What I did: Lay down on my left side",
                "What happened: The screen turned sideways", "What I expected: It to stay upright for me",
                "Device info:\nDevice: ", "Sensors:\nnull by null: type 1", "I/CurrentProcess: Process created" }) {
            assertTrue(part, body.contains(part));
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRotationKeepsTheLogsTakenOnOpeningOutOfTheSavedState() throws Exception {
        // Ten thousand lines make the captured log large, so keeping it in the saved state would
        // push the parcel past the limit checked below.
        for (int line = 0; line < 10000; line++) {
            Log.i("Filler", "A full log buffer, as a long-running device has one, holds many lines like this one.");
        }
        ActivityController<ReportProblemActivity> controller = Robolectric.buildActivity(ReportProblemActivity.class).setup();
        Log.i("Test", "Logged after the report opened");
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(saved);
        // The saved bundle is written to a Parcel, as the system does for saved state, and must
        // stay under the size Android suggests for one IPC transaction.
        assertTrue(parcel.dataSize() < IBinder.getSuggestedMaxIpcSizeBytes());

        activity = controller.recreate().get();
        field(R.id.problem_steps, "Lay down on my left side");
        field(R.id.problem_problem, "The screen turned sideways");
        field(R.id.problem_expected, "It to stay upright for me");
        install(new ComponentName("com.example.mail", "com.example.mail.Compose"));
        shadowOf(activity).clickMenuItem(R.id.action_send);
        Intent email = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains("I/Filler: A full log buffer"));
        // The recreated report still sends the filler lines but not the line logged after opening.
        // This shows the log was taken once on opening and survived rotation outside the bundle.
        assertFalse(body.contains("Logged after the report opened"));
    }
}
