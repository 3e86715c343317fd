package cyvatro.sensorautorotation.processes.ui;

import android.os.Build;

/**
 * Extend this class to make an Activity appear like a dialog
 */
public abstract class DialogActivity extends UiActivity {
    @Override
    protected void onStart() {
        super.onStart();

        // Only on API level 23 (M) and later is the activity explicitly made visible on start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setVisible(true);
        }
    }
}
