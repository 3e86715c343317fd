/*
 * A form for reporting a problem with three free-text fields: what the user did, what happened and
 * what they expected. The send menu action checks the fields, then builds an email body from the
 * app version, the answers, device info, the sensor list and logs captured when the screen opened.
 * It hands the email to an app through the Email helper's chooser intent. The activity finishes
 * only if that intent starts; otherwise it shows a toast and keeps the form.
 */
package cyvatro.sensorautorotation.processes.ui.feedback;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Locale;

import cyvatro.sensorautorotation.R;
import cyvatro.sensorautorotation.processes.ui.FullScreenDialogActivity;
import cyvatro.sensorautorotation.utilities.Email;

public class ReportProblemActivity extends FullScreenDialogActivity {
    private EditText steps;
    private EditText problem;
    private EditText expected;
    private String problemLogs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_problem);

        steps = findViewById(R.id.problem_steps);
        problem = findViewById(R.id.problem_problem);
        expected = findViewById(R.id.problem_expected);
        // Logs are captured once, when the screen first opens. A rotation hands them on to the
        // new instance outside the saved state, which is too small for a full log, so it keeps
        // the original logs; only after the process was killed are they taken again.
        problemLogs = (String) getLastCustomNonConfigurationInstance();
        if (problemLogs == null)
            problemLogs = DiagnosticInfo.logcat();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // This value is what getLastCustomNonConfigurationInstance returns to the next instance in
        // onCreate.
        return problemLogs;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.report_problem, menu);
        // Returning true lets the menu with the send action be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_send) {
            sendEmail();
            return true;
        }
        // Any other item is handled by the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void sendEmail() {
        // When any field is too short, nothing is sent and the errors stay on the fields.
        if (!validateUserInput())
            return;

        PackageInfo appInfo;
        try {
            // Looks up this app's own package for its version, and rethrows a lookup failure
            // unchecked.
            appInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        String subject = getString(R.string.email_problem_subject, getText(R.string.app_name_full), appInfo.versionName);
        // Combines the version name with the version code, so name 1.2 with code 12 gives "1.2
        // (12)".
        String fullAppVersion = String.format(Locale.ENGLISH, "%s (%d)", appInfo.versionName, appInfo.versionCode);
        String body = String.format(
                "App version:\n%s\n\n" +
                "What I did: %s\n" +
                "What happened: %s\n" +
                "What I expected: %s\n\n" +
                "Device info:\n%s\n\n" +
                "Sensors:\n%s\n\n" +
                "Logs:\n%s\n\n",
                fullAppVersion,
                steps.getText().toString(),
                problem.getText().toString(),
                expected.getText().toString(),
                DiagnosticInfo.deviceInfo(this),
                DiagnosticInfo.sensorDump(this),
                problemLogs);

        // getIntent may return null, which is then handled the same as having no email app.
        Intent emailIntent = new Email(this, getText(R.string.app_name_full) + " <support@feedback.example>", subject, body)
                .getIntent(getText(R.string.email_app_chooser_title));

        // The activity finishes only after the intent starts. A null intent or an
        // ActivityNotFoundException leaves the form open with a toast, so the typed text is kept.
        boolean intentStarted = false;
        if (emailIntent != null)
            try {
                startActivity(emailIntent);
                intentStarted = true;
            } catch (ActivityNotFoundException ignored) {}
        if (intentStarted)
            finish();
        else
            Toast.makeText(getApplicationContext(), getResources().getText(R.string.email_error_no_email_app), Toast.LENGTH_SHORT).show();
    }

    private boolean validateUserInput() {
        boolean result = true;
        for (EditText input : Arrays.asList(steps, problem, expected)) {
            // Length is counted after trimming, so "abc  " counts as 3 and fails while "hello"
            // passes. All three fields are checked rather than stopping at the first failure, so
            // each shows its own error and valid fields have theirs cleared.
            if (input.getText().toString().trim().length() < 5) {
                input.setError(getText(R.string.report_problem_field_missing));
                result = false;
            } else
                input.setError(null);
        }
        return result;
    }
}
