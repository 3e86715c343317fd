/*
 * Reports whether the app may change system settings: below Android M it always may, and from M on
 * Settings.System.canWrite decides.
 */
package cyvatro.sensorautorotation.utilities;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public abstract class SystemSettings {

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean canWrite(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

}
