/*
 * Gates each UI screen when it starts. If the compatibility check returns an error string, the
 * user is sent to the unsupported-device screen and this activity finishes. Otherwise, until the
 * instructions have been marked read, the instructions screen is opened on top as a first run,
 * except when this activity is the instructions screen itself.
 */
package cyvatro.sensorautorotation.processes.ui;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import cyvatro.sensorautorotation.processes.ui.preferences.ApplicationSettings;

/**
 * {@link AppCompatActivity} with basic handling for Activities that handle the app's UI.
 */
public abstract class UiActivity extends AppCompatActivity {

    @Override
    protected void onStart() {
        super.onStart();

        final int startupErrorString = AppCompatibilityCheck.check(this);
        // A non-zero value is a string resource id explaining the problem; 0 means the device is
        // supported.
        if (startupErrorString != 0) {

            // Tell developer why this app can't really run.
            Log.w(getClass().getSimpleName(), getText(startupErrorString).toString());

            Intent intent = new Intent(this, DeviceUnsupportedActivity.class)
                    .putExtra("explanation", startupErrorString)
                    .putExtra("is_error", false);
            startActivity(intent);
            finish();
        }
        else if (!(this instanceof InstructionsActivity)) {
            boolean userInstructed = ApplicationSettings.getSharedPreferences(this).getBoolean("userInstructed", false);

            if (!userInstructed) {
                Intent intent = new Intent(this, InstructionsActivity.class)
                        .putExtra("first_run", true);
                startActivity(intent);
            }
        }
    }
}
