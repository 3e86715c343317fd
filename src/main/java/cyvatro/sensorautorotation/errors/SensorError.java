/*
 * Error for a sensor that is missing or sends no data. Its enum value is the only detail and is
 * stored in JSON by constant name. Showing it opens DeviceUnsupportedActivity with a sensor
 * explanation.
 */
package cyvatro.sensorautorotation.errors;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import cyvatro.sensorautorotation.R;
import cyvatro.sensorautorotation.processes.ui.DeviceUnsupportedActivity;

public class SensorError extends EnvironmentError {
    /**
     * Must be set before serialiseDetails or logMessage, which both call name() on it.
     */
    private Type type;

    SensorError() {
    }

    public SensorError(Context context, Type type) {
        this.summary = context.getText(R.string.device_problem);
        this.type = type;
    }

    @Override
    JSONObject serialiseDetails() throws JSONException {
        return new JSONObject()
                .put("type", type.name());
    }

    @Override
    void deserialiseDetails(JSONObject details) throws JSONException {
        String typeName = details.getString("type");
        // valueOf throws IllegalArgumentException for a name that is not one of the constants.
        // That exception is not a JSONException, so it passes through fromJson unchanged.
        type = Type.valueOf(typeName);
    }

    @Override
    public String logMessage() {
        return type.name();
    }

    @Override
    String code() {
        return "sensor";
    }

    @Override
    EnvironmentError newInstance() {
        return new SensorError();
    }

    @Override
    public PendingIntent showError(Context context) {
        // The extras pass the explanation as a string resource id and mark the screen as showing
        // an error.
        Intent intent = new Intent(context, DeviceUnsupportedActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("explanation", R.string.device_problem_explanation_sensor)
                .putExtra("is_error", true);

        // FLAG_CANCEL_CURRENT cancels any matching pending intent with request code 9 before this
        // one is created, so the activity gets these extras.
        return PendingIntent.getActivity(context, 9, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public enum Type {
        /**
         * The needed sensor is absent.
         */
        NOT_FOUND,

        /**
         * No sensor values are being received.
         */
        NO_DATA
    }
}
