/*
 * Receiver that ignores every broadcast; the notification's already selected side button points
 * here.
 */
package cyvatro.sensorautorotation.processes.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DummyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
