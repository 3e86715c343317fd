/*
 * Base for activities shown as full-screen dialogs: it turns the action bar's up button into a
 * close button and sends its presses to one overridable hook, which finishes the activity unless a
 * subclass overrides it.
 */
package cyvatro.sensorautorotation.processes.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import cyvatro.sensorautorotation.R;

/**
 * A {@link UiActivity} shown full screen, whose action bar has a close button in place of up.
 */
public abstract class FullScreenDialogActivity extends UiActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_clear_material);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id of the action bar's up button, here showing the close icon;
        // other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onFullScreenDialogCloseButtonPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onFullScreenDialogCloseButtonPressed() {
        finish();
    }
}
