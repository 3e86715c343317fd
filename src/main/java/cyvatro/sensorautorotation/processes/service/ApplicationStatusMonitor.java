/*
 * Gives subscribers the application's status and tells them when it changes. While the service
 * runs, the status is the last running state published by the service's RunningStateUpdater. While
 * the service is stopped, the status is the error saved under "lastError" in the service
 * preferences, if any. Subscribing to the adaptee listens to service start and stop and to
 * preference changes. It follows the running service's updater only while this registrar has
 * subscriptions, and re-links whenever the service starts or stops.
 */
package cyvatro.sensorautorotation.processes.service;

import android.content.Context;
import android.content.SharedPreferences;

import cyvatro.sensorautorotation.errors.EnvironmentError;
import cyvatro.sensorautorotation.utilities.eventhandling.EventHandler;
import cyvatro.sensorautorotation.utilities.eventhandling.EventRegistrarAdaptor;
import cyvatro.sensorautorotation.values.ApplicationStatus;

class ApplicationStatusMonitor extends EventRegistrarAdaptor {
    private final SharedPreferences prefs;

    public ApplicationStatusMonitor(Context context) {
        prefs = ServiceSettings.getSharedPreferences(context);
    }

    public ApplicationStatus getStatus() {
        // Stays null when the service runs but its updater has not recorded a running state yet,
        // so callers must handle a null status.
        ApplicationStatus status = null;

        if (ServiceRunningStateHolder.isServiceRunning()) {
            ApplicationStatus.RunningState runningState = ServiceRunningStateHolder.getServiceInstance().runningStateUpdater.getLastStatusRunningState();

            if (runningState != null) {
                status = new ApplicationStatus(runningState, null);
            }
        } else {
            String errorJson = prefs.getString("lastError", null);
            // With no saved error, both parts of the returned status are null.
            status = new ApplicationStatus(null, errorJson == null ? null : EnvironmentError.fromJson(errorJson));
        }

        return status;
    }

    /**
     * Tracks whether runningStateChanged is attached to the current service's updater, so it is
     * never subscribed twice.
     */
    private boolean subscribedToRunningStateUpdates = false;

    @Override
    protected void subscribeToAdaptee() {
        ServiceRunningStateHolder.onStartedOrStopped.subscribe(enabledStateChanged);
        prefs.registerOnSharedPreferenceChangeListener(errorChanged);
        syncRunningStateSubscription();
    }

    @Override
    protected void unsubscribeFromAdaptee() {
        syncRunningStateSubscription();
        prefs.unregisterOnSharedPreferenceChangeListener(errorChanged);
        ServiceRunningStateHolder.onStartedOrStopped.unsubscribe(enabledStateChanged);
    }

    private final EventHandler enabledStateChanged = new EventHandler() {
        @Override
        public void update() {
            // Service start and stop change which updater instance to follow. When stopped, the
            // status comes from preferences. A service is published with its running state already
            // set, so runningStateChanged only reports later changes: report here either way.
            syncRunningStateSubscription();

            report();
        }
    };

    private final SharedPreferences.OnSharedPreferenceChangeListener errorChanged = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the "lastError" key matters, and only while someone is listening; the work is
            // shared with enabledStateChanged.
            if (hasSubscriptions() && key.equals("lastError")) {
                enabledStateChanged.update();
            }
        }
    };

    private void syncRunningStateSubscription() {
        if (ServiceRunningStateHolder.isServiceRunning()) {
            boolean shouldBeSubscribedToRunningStateUpdates = hasSubscriptions();

            if (subscribedToRunningStateUpdates != shouldBeSubscribedToRunningStateUpdates) {
                if (shouldBeSubscribedToRunningStateUpdates) {
                    ServiceRunningStateHolder.getServiceInstance().runningStateUpdater.onStateChanged.subscribe(runningStateChanged);
                    subscribedToRunningStateUpdates = true;
                } else {
                    ServiceRunningStateHolder.getServiceInstance().runningStateUpdater.onStateChanged.unsubscribe(runningStateChanged);
                    subscribedToRunningStateUpdates = false;
                }
            }
        } else {
            // With the service stopped there is no updater to detach from, so the flag is just
            // reset and the next running service is subscribed afresh.
            subscribedToRunningStateUpdates = false;
        }
    }

    private final EventHandler runningStateChanged = new EventHandler() {
        @Override
        public void update() {
            report();
        }
    };
}
