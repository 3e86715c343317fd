/*
 * Shows why the app cannot run on this device, using a string resource passed in the intent, and
 * offers an uninstall button. When opened because of an error, it also tells the app to clear that
 * error each time it becomes visible.
 */
package cyvatro.sensorautorotation.processes.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cyvatro.sensorautorotation.R;
import cyvatro.sensorautorotation.values.ApplicationCommand;

/**
 * An activity that explains that the device isn't supported by the app
 */
public class DeviceUnsupportedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_unsupported);

        // The explanation is a string resource id; 0 means none was sent, and the activity refuses
        // to show without one.
        final int explanationStringResource = getIntent().getIntExtra("explanation", 0);

        if (explanationStringResource == 0) {
            throw new RuntimeException("Explanation not provided");
        }

        TextView explanationView = findViewById(R.id.device_unsupported_explanation);
        explanationView.setText(explanationStringResource);

        Button uninstallButton = findViewById(R.id.device_unsupported_uninstall);
        uninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uninstaller.uninstall(DeviceUnsupportedActivity.this);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // UiActivity passes false here, so only error-driven launches clear the error.
        boolean isError = getIntent().getBooleanExtra("is_error", false);
        if (isError) {
            new ApplicationCommand("clear_error").send(this);
        }
    }
}
