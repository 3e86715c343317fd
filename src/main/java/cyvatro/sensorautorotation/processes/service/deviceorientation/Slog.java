package cyvatro.sensorautorotation.processes.service.deviceorientation;

import android.util.Log;

/**
 * Forwards warnings to {@link Log}.
 */
class Slog {
	/**
	 * Only warnings are forwarded. This adds nothing beyond Log.w.
	 */
	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}
}
