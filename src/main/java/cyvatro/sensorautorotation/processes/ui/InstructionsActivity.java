/*
 * Shows the app's instructions, filling two text views with formatted strings that embed the full
 * app name and the uninstall action label. Leaving by either the close button or back marks the
 * instructions as read in the app's shared preferences. This happens only on a first-run launch,
 * and it is what stops UiActivity from opening this screen again.
 */
package cyvatro.sensorautorotation.processes.ui;

import android.os.Bundle;
import android.widget.TextView;

import cyvatro.sensorautorotation.R;
import cyvatro.sensorautorotation.processes.ui.preferences.ApplicationSettings;

/**
 * Full-screen dialog that tells the user what the app is about
 */
public class InstructionsActivity extends FullScreenDialogActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);

        TextView uninstallingContents = findViewById(R.id.instructions_uninstalling_contents);
        uninstallingContents.setText(
                getResources().getString(
                        R.string.instructions_uninstalling_contents,
                        getResources().getText(R.string.action_uninstall),
                        getResources().getText(R.string.app_name_full)));

        TextView overriddenContents = findViewById(R.id.instructions_overridden_contents);
        overriddenContents.setText(
                getResources().getString(
                        R.string.instructions_overridden_contents,
                        getResources().getText(R.string.app_name_full)));
    }

    @Override
    protected void onFullScreenDialogCloseButtonPressed() {
        completeInstructions();
        super.onFullScreenDialogCloseButtonPressed();
    }

    @Override
    public void onBackPressed() {
        completeInstructions();
        super.onBackPressed();
    }

    /**
     * Writes the same "userInstructed" key that UiActivity reads; apply queues the write in the
     * background rather than blocking.
     */
    private void completeInstructions() {
        if (isFirstRun()) {
            // Instructions have been read for the first time, so mark app to remember
            // not to show them again
            ApplicationSettings.getSharedPreferences(this)
                    .edit()
                    .putBoolean("userInstructed", true)
                    .apply();
        }
    }

    /**
     * UiActivity sets this to true when the user has not been instructed yet; without the extra,
     * reading the instructions changes nothing.
     */
    private boolean isFirstRun() {
        return getIntent().getBooleanExtra("first_run", false);
    }
}
