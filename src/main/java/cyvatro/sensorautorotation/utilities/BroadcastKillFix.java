package cyvatro.sensorautorotation.utilities;

import android.content.Intent;
import android.os.Build;

/** Marks broadcasts so that receivers handle them with foreground priority. */
public abstract class BroadcastKillFix {

    public static void apply(Intent intent) {
        // FLAG_RECEIVER_FOREGROUND exists only from API 16; on older releases the intent is sent
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
    }

}
