/*
 * Base type for problems with the device environment, which can be turned into a JSON string and
 * back. The JSON holds a summary, a type code from code() and a subclass-specific details object.
 * fromJson asks ErrorType for an empty instance matching the code and then fills in its summary
 * and details. Equality and hashing both compare the JSON form.
 */
package cyvatro.sensorautorotation.errors;

import android.app.PendingIntent;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EnvironmentError {
    /**
     * Package-private so that subclass constructors and fromJson can set it directly.
     */
    CharSequence summary;

    /**
     * Bad JSON or a missing summary, type or details key is rethrown as IllegalArgumentException.
     * An unknown type code throws RuntimeException from ErrorType.
     */
    public static EnvironmentError fromJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            String summary = obj.getString("summary");
            String type = obj.getString("type");
            JSONObject details = obj.getJSONObject("details");

            EnvironmentError result = ErrorType.newInstance(type);
            result.summary = summary;
            result.deserialiseDetails(details);

            return result;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Needs summary to be set, since toString is called on it.
     */
    public String toJson() {
        try {
            return new JSONObject()
                    .put("summary", summary.toString())
                    .put("type", code())
                    .put("details", serialiseDetails())
                    .toString();
        } catch (JSONException e) {
            // This should never happen
            throw new RuntimeException(e);
        }
    }

    EnvironmentError()
    {
    }

    public CharSequence getSummary() {
        return summary;
    }

    abstract JSONObject serialiseDetails() throws JSONException;
    abstract void deserialiseDetails(JSONObject details) throws JSONException;
    abstract String code();
    /**
     * Returns a new empty object of the same subclass; ErrorType keeps one prototype per code and
     * calls this on it.
     */
    abstract EnvironmentError newInstance();

    public abstract String logMessage();
    public abstract PendingIntent showError(Context context);

    @Override
    public boolean equals(Object obj) {
        // Serialises both sides on every call, so the subclass code, summary text and details all
        // have to match.
        return  (obj instanceof EnvironmentError) &&
                this.toJson().equals(((EnvironmentError) obj).toJson());
    }

    @Override
    public int hashCode() {
        return toJson().hashCode();
    }
}
