/*
 * Answers any broadcast by sending a sync_config ApplicationCommand that carries the bundle from
 * getConfigToSync.
 */
package cyvatro.sensorautorotation.processes.ui.preferences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cyvatro.sensorautorotation.values.ApplicationCommand;

public class SendConfigReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent request) {
        new ApplicationCommand("sync_config", getConfigToSync()).send(context);
    }

    /**
     * Returns a new empty Bundle on each call, so the command's config is non-null but has no
     * keys.
     */
    public static Bundle getConfigToSync() {
        return new Bundle();
    }

}
