/*
 * Builds the plain-text diagnostic sections of a problem report: a summary of device, OS and
 * language, a full dump of the current logcat buffer, and one line per hardware sensor. All
 * methods are static and share no state.
 */
package cyvatro.sensorautorotation.processes.ui.feedback;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

import cyvatro.sensorautorotation.processes.service.deviceorientation.WindowOrientationListener;

class DiagnosticInfo {
    public static String deviceInfo(Context context) {
        // Locale.US keeps number formatting, such as the SDK level, the same whatever locale the
        // user has.
        return String.format(Locale.US,
                "Device: %s %s (%s/%s/%s)\n" +
                        "OS: Android %s %s (%s) (SDK %d)\n" +
                        "Language: %s",
                Build.BRAND, Build.MODEL, Build.DEVICE, Build.PRODUCT, Build.HARDWARE,
                Build.VERSION.RELEASE, Build.VERSION.CODENAME, Build.VERSION.INCREMENTAL, Build.VERSION.SDK_INT,
                getPrimaryLanguageName(context));
    }

    private static String getPrimaryLanguageName(Context context) {
        Configuration configuration = context.getResources().getConfiguration();

        Locale locale;
        // From API 24 the configuration holds a list of locales, and the first one is the primary.
        // An empty list gives "Unknown". Older versions have only the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = configuration.getLocales();
            locale = locales.size() > 0 ? locales.get(0) : null;
        } else {
            //noinspection deprecation
            locale = configuration.locale;
        }

        // The name is given in English, so a French (France) locale reads "French (France)".
        return locale == null ? "Unknown" : locale.getDisplayName(Locale.ENGLISH);
    }

    public static String logcat() {
        try {
            // -d dumps the current buffer and exits, threadtime adds a timestamp and thread ids to
            // each line, and merging stderr puts any logcat error text into the dump. An
            // IOException from start is rethrown unchecked.
            Process process = new ProcessBuilder()
                    .command("logcat", "-d", "-v", "threadtime")
                    .redirectErrorStream(true)
                    .start();
            Log.i(DiagnosticInfo.class.getSimpleName(), "Dumping logcat");
            return dump(process.getInputStream());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static String dump(InputStream in) throws IOException {
        // Reads until the end of the stream and ends every line with '\n'. The reader is closed in
        // finally, and a failure to close is only logged.
        StringBuilder result = new StringBuilder(8192);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        try {
            for (String line; (line = reader.readLine()) != null; )
                result.append(line).append('\n');
        } finally {
            try { reader.close(); } catch (IOException e) { Log.w(DiagnosticInfo.class.getSimpleName(), e); }
        }
        return result.toString();
    }

    public static String sensorDump(Context context) {
        StringBuilder result = new StringBuilder();
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // TYPE_ALL returns every sensor on the device, each written as one line by stringify.
        List<Sensor> sensors = manager.getSensorList(Sensor.TYPE_ALL);
        for (Sensor sensor : sensors) {
            result.append(WindowOrientationListener.stringify(sensor));
            result.append('\n');
        }
        return result.toString();
    }
}
