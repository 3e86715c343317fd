/*
 * Compares the version code recorded in the current process's preferences with the installed one
 * and, when they differ, runs the matching Migration step for the service or the UI process. The
 * step and the new version are written through the same editor, so both land in one apply.
 */
package cyvatro.sensorautorotation.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import cyvatro.sensorautorotation.CurrentProcess;
import cyvatro.sensorautorotation.processes.service.ServiceSettings;
import cyvatro.sensorautorotation.processes.ui.preferences.ApplicationSettings;

/**
 * Runs this process's migration step once for each newly installed version, then records the
 * version under "appVersion" in this process's preferences.
 */
public abstract class Upgrader {
    public static void upgradeIfNecessary(Context context) {
        final boolean isServiceProcess = CurrentProcess.isServiceProcess(context);
        final SharedPreferences prefs = isServiceProcess
                ? ServiceSettings.getSharedPreferences(context)
                : ApplicationSettings.getSharedPreferences(context);
        final int installedVersion = installedVersion(context);

        // Any difference counts, a downgrade included; with nothing stored, the default 0 is what
        // gets compared.
        if (prefs.getInt("appVersion", 0) != installedVersion) {
            final SharedPreferences.Editor editor = prefs.edit();
            final Migration migration = new Migration();
            if (isServiceProcess) {
                migration.upgradeServiceProcessData(context, prefs, editor);
            } else {
                migration.upgradeUiProcessData(context, prefs, editor);
            }
            // Applied only after the step returns; if the step throws, the version isn't recorded
            // and the step runs again on the next call.
            editor.putInt("appVersion", installedVersion).apply();
        }
    }

    private static int installedVersion(Context context) {
        try {
            //noinspection deprecation
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
