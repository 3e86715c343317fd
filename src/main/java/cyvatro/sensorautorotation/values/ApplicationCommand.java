/*
 * Represents a command for the app's command receiver: one of five known action names plus an
 * optional configuration bundle. It is built from an action or rebuilt from a received intent. It
 * is sent as an explicit, foreground-priority broadcast to ApplicationCommandReceiver.
 */
package cyvatro.sensorautorotation.values;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Arrays;
import java.util.HashSet;

import cyvatro.sensorautorotation.processes.service.api.ApplicationCommandReceiver;
import cyvatro.sensorautorotation.utilities.BroadcastKillFix;

public class ApplicationCommand {

    /**
     * Allowed actions; the constructor throws IllegalArgumentException for a null action or any
     * action not listed here.
     */
    private static final HashSet<String> knownActions = new HashSet<>(Arrays.asList("left_side", "right_side", "turn_off", "clear_error", "sync_config"));

    /** The command to execute, as an {@link Intent} action. */
    public final String action;

    /**
     * Optional settings; when null, asIntent attaches no extra.
     */
    public final Bundle config;

    public ApplicationCommand(String action) {
        this(action, null);
    }

    public ApplicationCommand(String action, Bundle config) {
        if (action == null || !knownActions.contains(action))
            throw new IllegalArgumentException("Unknown action: " + action);
        this.action = action;
        this.config = config;
    }

    public ApplicationCommand(Intent commandIntent) {
        // Reads the bundle stored under the null extra key, matching asIntent's putExtra(null,
        // config).
        this(commandIntent.getAction(), commandIntent.getBundleExtra(null));
    }

    public void send(Context context) {
        Intent intent = asIntent(context);
        context.sendBroadcast(intent);
    }

    public Intent asIntent(Context context) {
        Intent result = new Intent(context, ApplicationCommandReceiver.class).setAction(action);
        if (config != null) result.putExtra(null, config);
        BroadcastKillFix.apply(result);
        return result;
    }

}
