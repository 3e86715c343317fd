/*
 * Error carrying a free-text message built from a resource template. The message is both its only
 * JSON detail and its log text.
 */
package cyvatro.sensorautorotation.errors;

import android.app.PendingIntent;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import cyvatro.sensorautorotation.R;
import cyvatro.sensorautorotation.processes.ui.MessageDialogActivity;

public class GenericError extends EnvironmentError {
    private CharSequence message;

    public GenericError(Context context, int summaryResourceId, CharSequence messageEndingWithFullStop) {
        this.summary = context.getText(summaryResourceId);
        // Formats environment_error_message with the caller's sentence and the full app name as
        // its two arguments.
        this.message = context.getString(R.string.environment_error_message, messageEndingWithFullStop, context.getText(R.string.app_name_full));
    }

    /**
     * Empty form used as the ErrorType prototype and by fromJson, which fills in the fields
     * afterwards.
     */
    GenericError() {
    }

    @Override
    JSONObject serialiseDetails() throws JSONException {
        return new JSONObject()
                .put("message", message);
    }

    @Override
    void deserialiseDetails(JSONObject details) throws JSONException {
        // The message comes back as a String read from JSON, whatever CharSequence type it was
        // built with.
        this.message = details.getString("message");
    }

    @Override
    public String logMessage() {
        return message.toString();
    }

    @Override
    String code() {
        return "generic";
    }

    @Override
    EnvironmentError newInstance() {
        return new GenericError();
    }

    @Override
    public PendingIntent showError(Context context) {
        // Opens MessageDialogActivity showing the summary and message, with request code 9, the
        // same number SensorError.showError uses.
        return MessageDialogActivity.makePendingIntent(context, summary, message, 9, true);
    }
}
