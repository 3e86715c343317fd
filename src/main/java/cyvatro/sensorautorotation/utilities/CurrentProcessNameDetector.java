/*
 * Finds the running process's name by reading the kernel command line for its own PID. If that
 * read fails in any way, it logs the failure as a warning and falls back to searching
 * ActivityManager's running-process list for the same PID. A failure of the fallback reaches the
 * caller as a RuntimeException.
 */
package cyvatro.sensorautorotation.utilities;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class CurrentProcessNameDetector {

    public static String currentProcessName(Context context) {
        try {
            return getNameFromCommandLine();
        } catch (Exception caught) {
            log(caught);
            return getNameFromActivityManager(context);
        }
    }

    private static String getNameFromCommandLine() {
        BufferedReader reader = null;

        try {
            // /proc/<pid>/cmdline holds NUL-separated arguments, and ISO-8859-1 maps each byte to
            // exactly one char.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + getPid() + "/cmdline"), "iso-8859-1"));
            StringBuilder builder = new StringBuilder();
            int b;
            // Stops at the first NUL byte (0) or at end of stream (-1), so only the first
            // argument, the process name, is kept.
            while ((b = reader.read()) > 0)
                builder.append((char)b);
            String result = builder.toString().trim();

            // An empty name throws, so currentProcessName falls back to ActivityManager instead of
            // returning "".
            if (result.isEmpty())
                throw new RuntimeException("Got empty process name.");

            return result;
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            // A failure while closing is only logged, so it never hides the result or the original
            // exception.
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                    log(e);
                }
        }
    }

    private static void log(Exception ex) {
        Log.w(CurrentProcessNameDetector.class.getSimpleName(), ex);
    }

    private static String getNameFromActivityManager(Context context) {
        int pid = getPid();

        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = manager.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo runningApp : runningApps)
            if (runningApp.pid == pid) {
                String result = runningApp.processName;
                if (result == null) throw new RuntimeException("Current process name was null");
                return result;
            }

        // Reached when no running-process entry has this PID.
        throw new RuntimeException("Couldn't find current process name. Process ID: " + pid);
    }

    private static int getPid() {
        return android.os.Process.myPid();
    }

}
