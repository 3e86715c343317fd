/*
 * Activity that closes itself at once in onCreate and shows nothing.
 */
package cyvatro.sensorautorotation.processes.service;

import android.app.Activity;
import android.os.Bundle;

public class DummyActivity extends Activity {
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        finish();
    }
}
