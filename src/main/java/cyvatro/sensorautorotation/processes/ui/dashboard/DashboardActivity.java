/*
 * Shows the dashboard as an AlertDialog laid over this activity and ties the two lifetimes
 * together: dismissing the dialog finishes the activity, and destroying the activity dismisses the
 * dialog. A menu button in the dialog opens a popup with help, problem report and uninstall
 * actions. Each time the activity starts it checks whether the app may write system settings, and
 * shows either the normal contents or the permission request contents.
 */
package cyvatro.sensorautorotation.processes.ui.dashboard;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import cyvatro.sensorautorotation.R;
import cyvatro.sensorautorotation.processes.ui.DialogActivity;
import cyvatro.sensorautorotation.processes.ui.InstructionsActivity;
import cyvatro.sensorautorotation.processes.ui.Uninstaller;
import cyvatro.sensorautorotation.processes.ui.feedback.ReportProblemActivity;
import cyvatro.sensorautorotation.utilities.SystemSettings;
import cyvatro.sensorautorotation.utilities.ViewUtilities;

public class DashboardActivity extends DialogActivity {
    /**
     * Holds the whole dashboard layout. It is null once the dialog has been dismissed, which tells
     * onDestroy whether anything is left to dismiss.
     */
    private AlertDialog dialog;
    private ViewGroup normalSection;
    private ViewGroup permissionSection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity sets no content of its own; every visible view lives inside this dialog.
        dialog = new AlertDialog.Builder(this)
                .setView(R.layout.activity_dashboard)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Clearing the field before finishing keeps onDestroy from dismissing the same
                // dialog a second time.
                dialog = null;
                finish();
            }
        });
        // The dialog is shown before its views are looked up, because its layout is inflated when
        // it is first shown.
        dialog.show();

        ImageButton menuButton = dialog.findViewById(R.id.dashboard_menu);
        assert menuButton != null;
        menuButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View v) {
                // A new popup is built on each tap and anchored to the tapped button.
                PopupMenu popup = new PopupMenu(DashboardActivity.this, v);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_help: {
                                Intent intent = new Intent(DashboardActivity.this, InstructionsActivity.class);
                                startActivity(intent);
                                break;
                            }
                            case R.id.action_report: {
                                // Unlike the help screen, the report screen is started with
                                // FLAG_ACTIVITY_NEW_TASK.
                                Intent intent = new Intent(DashboardActivity.this, ReportProblemActivity.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                break;
                            }
                            case R.id.action_uninstall:
                                Uninstaller.uninstall(DashboardActivity.this);
                                break;
                            default:
                                // Every item in R.menu.main needs a case here, because any other
                                // id throws.
                                throw new RuntimeException("Unknown navigation menu item: " + item.getItemId());
                        }
                        // Returning true marks the click as handled.
                        return true;
                    }
                });
                popup.inflate(R.menu.main);
                popup.show();
            }
        });

        normalSection = dialog.findViewById(R.id.dashboard_normal_contents_container);
        permissionSection = dialog.findViewById(R.id.dashboard_permission_contents_container);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the activity is destroyed while the dialog is still up, the dialog is dismissed so
        // its window does not outlive the activity.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, so granting the permission in system settings and coming back
        // switches the sections. Exactly one of the two sections is visible at a time.
        boolean hasPermission = SystemSettings.canWrite(this);
        ViewUtilities.ensureVisibility(normalSection, hasPermission ? View.VISIBLE : View.GONE);
        ViewUtilities.ensureVisibility(permissionSection, !hasPermission ? View.VISIBLE : View.GONE);
    }
}
