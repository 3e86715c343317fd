/*
 * Builds intents for system screens, here ACTION_DELETE with a package: URI made from the
 * context's own package name.
 */
package cyvatro.sensorautorotation.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public abstract class SystemIntents {

    /**
     * The system's screen for uninstalling this app.
     */
    public static Intent uninstall(Context context) {
        return new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + context.getPackageName()));
    }

}
