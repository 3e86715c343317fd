/*
 * Test application for the UI process. It registers itself with the shadow activity manager under
 * its process name. It drops registrations of manifest receivers declared for a different process.
 * ServiceProcess reuses both behaviours and only overrides processName().
 */
package cyvatro.sensorautorotation;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's side of the app's UI process: Android names the process before the Application is
 * created, and starts a manifest receiver only in the process that the manifest gives it.
 */
public class UiProcess extends CurrentProcess {
    protected String processName() {
        return getPackageName() + ":ui";
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The only running process is this one, named processName() and carrying this pid. So code
        // that looks up its own process by pid finds that name.
        shadowOf((ActivityManager) base.getSystemService(ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(processName(), android.os.Process.myPid(), null)));
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
        try {
            String process = getPackageManager().getReceiverInfo(new ComponentName(this, receiver.getClass()), 0).processName;
            // A manifest receiver declared for another process is not registered, and null is
            // returned.
            if (!processName().equals(process)) {
                return null;
            }
        } catch (PackageManager.NameNotFoundException notInManifest) {
            // Registered by the app itself.
        }
        return super.registerReceiver(receiver, filter, flags);
    }
}
