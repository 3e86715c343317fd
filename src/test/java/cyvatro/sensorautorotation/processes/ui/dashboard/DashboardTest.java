/*
 * Checks the dashboard activity, whose controls live in a dialog, against statuses reported
 * through the host: which side button is selected, the waiting-for-sensor note, and the problem
 * snackbar. It also checks that side buttons send their commands and close the dashboard. The
 * overflow menu must start help and the problem report, and its uninstall item turns the service
 * off before starting removal.
 */
package cyvatro.sensorautorotation.processes.ui.dashboard;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cyvatro.sensorautorotation.R;
import cyvatro.sensorautorotation.UiProcessHost;
import cyvatro.sensorautorotation.errors.SensorError;
import cyvatro.sensorautorotation.processes.ui.DeviceUnsupportedActivity;
import cyvatro.sensorautorotation.processes.ui.InstructionsActivity;
import cyvatro.sensorautorotation.processes.ui.feedback.ReportProblemActivity;
import cyvatro.sensorautorotation.values.ApplicationStatus;
import cyvatro.sensorautorotation.values.UserSide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DashboardTest extends UiProcessHost {
    private DashboardActivity activity;
    private Dialog dialog;

    /**
     * Sets the activity fully up and takes the dialog it shows. It then clears the activities
     * started on opening, so later assertions see only those that clicks cause.
     */
    private void open() {
        activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dialog = ShadowDialog.getLatestDialog();
        shadowOf(app).clearNextStartedActivities();
    }

    private View view(int id) {
        return dialog.findViewById(id);
    }

    /**
     * Searches the popup's view tree depth-first for the first ListView; every non-list view on
     * the way must be a ViewGroup for the cast to hold.
     */
    private static ListView list(View view) {
        if (view instanceof ListView) return (ListView) view;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            ListView found = list(group.getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void showsTheStatusThatTheServiceProcessReports() throws Exception {
        // The status is reported before opening, so the dashboard shows it at creation without
        // idling the looper; the later report does need an idle.
        status.report(new ApplicationStatus(new ApplicationStatus.RunningState(UserSide.LEFT, true), null));
        open();

        assertEquals(View.INVISIBLE, view(R.id.dashboard_progress).getVisibility());
        assertTrue(view(R.id.dashboard_button_left_side).isSelected());
        assertFalse(view(R.id.dashboard_button_turn_off).isSelected());
        assertEquals(View.VISIBLE, view(R.id.dashboard_normal_waiting_sensor).getVisibility());

        status.report(new ApplicationStatus(null, new SensorError(app, SensorError.Type.NOT_FOUND)));
        ShadowLooper.idleMainLooper();
        assertTrue(view(R.id.dashboard_button_turn_off).isSelected());
        assertEquals(View.GONE, view(R.id.dashboard_normal_waiting_sensor).getVisibility());
        assertEquals(app.getText(R.string.device_problem), ((TextView) view(R.id.snackbar_text)).getText().toString());

        // The snackbar's action leads to the unsupported-device screen.
        view(R.id.snackbar_action).performClick();
        nextActivity(DeviceUnsupportedActivity.class);
    }

    @Test
    public void aSideButtonSendsItsCommandAndClosesTheDashboard() {
        open();
        view(R.id.dashboard_button_turn_off).performClick();
        // With no status reported, turn-off is already selected, so clicking it leaves the
        // dashboard open.
        assertFalse("the selected button does nothing", activity.isFinishing());

        view(R.id.dashboard_button_left_side).performClick();

        assertNotNull(lastCommand("left_side").getBundleExtra(null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theMenuOpensHelpAndTheProblemReportAndUninstalls() {
        open();
        // Items are clicked by their position in the popup menu; each pass reopens the menu,
        // clicks that position and idles so the started activity is recorded.
        String[] items = { "help", "report", "uninstall" };
        for (int item = 0; item < items.length; item++) {
            view(R.id.dashboard_menu).performClick();
            ShadowLooper.idleMainLooper();
            ListView menu = list(shadowOf(app).getLatestPopupWindow().getContentView());
            menu.performItemClick(menu.getChildAt(item), item, item);
            ShadowLooper.idleMainLooper();
        }

        // Started activities come back newest first.
        lastCommand("turn_off");
        assertEquals(Intent.ACTION_DELETE, shadowOf(app).getNextStartedActivity().getAction());
        nextActivity(ReportProblemActivity.class);
        assertFalse(nextActivity(InstructionsActivity.class).getBooleanExtra("first_run", false));
    }
}
