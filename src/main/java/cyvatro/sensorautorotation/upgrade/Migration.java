/*
 * Holds upgrade hooks for UI-process and service-process stored data; both bodies are empty, so
 * calls change nothing.
 */
package cyvatro.sensorautorotation.upgrade;

import android.content.Context;
import android.content.SharedPreferences;

class Migration {

    public void upgradeUiProcessData(Context context, SharedPreferences current, SharedPreferences.Editor remover) {
    }

    public void upgradeServiceProcessData(Context context, SharedPreferences current, SharedPreferences.Editor remover) {
    }

}
