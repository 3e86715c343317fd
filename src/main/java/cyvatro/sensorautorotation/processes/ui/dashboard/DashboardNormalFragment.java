/*
 * Shows the rotation service's current status and lets the user pick left side, right side or off.
 * While the fragment is started, an ApplicationStatusClient pushes each new status into
 * lastStatus, and showStatus redraws the screen from that field. A progress bar stands in until
 * the first status arrives. A status error appears as an indefinite Snackbar, and swiping it away
 * sends a clear_error command. Tapping a mode that is not already selected sends that command
 * along with the config to sync, then closes the hosting activity.
 */
package cyvatro.sensorautorotation.processes.ui.dashboard;

import android.app.PendingIntent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import cyvatro.sensorautorotation.R;
import cyvatro.sensorautorotation.processes.service.api.ApplicationStatusClient;
import cyvatro.sensorautorotation.processes.ui.preferences.SendConfigReceiver;
import cyvatro.sensorautorotation.utilities.ViewUtilities;
import cyvatro.sensorautorotation.values.ApplicationCommand;
import cyvatro.sensorautorotation.values.ApplicationStatus;
import cyvatro.sensorautorotation.values.UserSide;

public class DashboardNormalFragment extends Fragment {
    private CoordinatorLayout snackbarContainer;
    private View waitingForSensor;
    private View leftSideButton;
    private View turnOffButton;
    private View rightSideButton;
    private ProgressBar progressBar;
    private ViewGroup statusContainer;

    private Snackbar snackbar;
    private ApplicationStatusClient statusClient;
    /**
     * Latest non-null status received. It is null until the first one arrives, and showStatus uses
     * that null to show the spinner. It survives stop and start, so a restart shows the last known
     * status at once.
     */
    private ApplicationStatus lastStatus;

    private final ApplicationStatusClient.Listener statusChanged = new ApplicationStatusClient.Listener() {
        @Override public void onChange(ApplicationStatus status) {
            // A null status is ignored, so the last known status stays on screen.
            if (status == null)
                return;
            lastStatus = status;
            showStatus();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_dashboard_normal, container, false);
        snackbarContainer = layout.findViewById(R.id.dashboard_error_container);
        progressBar = layout.findViewById(R.id.dashboard_progress);
        statusContainer = layout.findViewById(R.id.dashboard_status);
        waitingForSensor = layout.findViewById(R.id.dashboard_normal_waiting_sensor);

        leftSideButton = layout.findViewById(R.id.dashboard_button_left_side);
        turnOffButton = layout.findViewById(R.id.dashboard_button_turn_off);
        rightSideButton = layout.findViewById(R.id.dashboard_button_right_side);

        // Each button sends its own command name through ApplicationCommand.
        leftSideButton.setOnClickListener(new ActionClickListener("left_side"));
        turnOffButton.setOnClickListener(new ActionClickListener("turn_off"));
        rightSideButton.setOnClickListener(new ActionClickListener("right_side"));
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The client is built once here. It is subscribed only in onStart and unsubscribed in
        // onStop, so updates arrive only while the fragment is started.
        statusClient = new ApplicationStatusClient(getContext(), statusChanged);
    }

    @Override
    public void onStart() {
        super.onStart();
        statusClient.subscribe();
        // Redraws at once from any status kept from before the stop, without waiting for a fresh
        // update.
        showStatus();
    }

    @Override
    public void onStop() {
        super.onStop();
        statusClient.unsubscribe();
    }

    private void showStatus() {
        // INVISIBLE rather than GONE keeps the space of both views in the layout, so swapping them
        // does not resize the screen.
        ViewUtilities.ensureVisibility(progressBar, lastStatus == null ? View.VISIBLE : View.INVISIBLE);
        ViewUtilities.ensureVisibility(statusContainer, lastStatus != null ? View.VISIBLE : View.INVISIBLE);

        if (lastStatus != null) {
            // The waiting-for-sensor notice appears only while the service is running and waiting
            // for the sensor.
            waitingForSensor.setVisibility(lastStatus.runningState != null && lastStatus.runningState.waitingForSensor ? View.VISIBLE : View.GONE);
            // All buttons are cleared first so that exactly one ends up selected. Turn off is
            // selected when runningState is null, left for UserSide.LEFT, and right for any other
            // side.
            leftSideButton.setSelected(false);
            turnOffButton.setSelected(false);
            rightSideButton.setSelected(false);
            if (lastStatus.runningState == null)
                turnOffButton.setSelected(true);
            else if (lastStatus.runningState.userSide.equals(UserSide.LEFT))
                leftSideButton.setSelected(true);
            else
                rightSideButton.setSelected(true);
            updateSnackbar();
        }
    }

    private void updateSnackbar() {
        // The Snackbar is created lazily and reused. Its callback clears the field on dismissal,
        // so the next update builds a new one.
        if (snackbar == null) {
            snackbar = Snackbar.make(snackbarContainer, "", Snackbar.LENGTH_INDEFINITE);
            snackbar.addCallback(new Snackbar.Callback() {
                @Override public void onDismissed(Snackbar snackbar, int event) {
                    super.onDismissed(snackbar, event);
                    // Only a swipe counts as the user clearing the error. A dismissal made from
                    // code, when the status carries no error, sends nothing.
                    if (event == DISMISS_EVENT_SWIPE)
                        new ApplicationCommand("clear_error").send(getContext());
                    DashboardNormalFragment.this.snackbar = null;
                }
            });
        }
        if (lastStatus.error == null) {
            snackbar.dismiss();
        } else {
            snackbar.setText(lastStatus.error.getSummary());
            // The action reads lastStatus when it is clicked, so it opens the error from the
            // newest status.
            snackbar.setAction(R.string.environment_error_more, new View.OnClickListener() {
                @Override public void onClick(View v) {
                    try {
                        // showError gives a PendingIntent, which is sent here. A cancelled intent
                        // is rethrown unchecked.
                        lastStatus.error.showError(getContext()).send();
                    } catch (PendingIntent.CanceledException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            snackbar.show();
        }
    }

    private class ActionClickListener implements View.OnClickListener {
        private final String action;

        public ActionClickListener(String action) {
            this.action = action;
        }

        @Override
        public void onClick(View view) {
            // Tapping the mode that is already selected does nothing, so the same command is not
            // sent twice.
            if (view.isSelected())
                return;
            // The chosen action travels with the result of getConfigToSync, and the dashboard
            // activity is then closed.
            new ApplicationCommand(action, SendConfigReceiver.getConfigToSync())
                    .send(getContext());
            getActivity().finish();
        }
    }
}
