/*
 * Runs a quick settings tile that mirrors the app's status and toggles it. A click while running
 * sends the turn-off command; otherwise it opens the dashboard, unlocking the device first if it
 * is locked. Status arrives asynchronously from the status client, which is subscribed only while
 * the tile is listening, and the cached status is cleared on each listen start and stop. A click
 * that comes before any status is known is remembered and replayed on the next non-null status
 * update.
 */
package cyvatro.sensorautorotation.processes.ui;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.util.Log;

import cyvatro.sensorautorotation.R;
import cyvatro.sensorautorotation.processes.service.api.ApplicationStatusClient;
import cyvatro.sensorautorotation.processes.ui.dashboard.DashboardActivity;
import cyvatro.sensorautorotation.values.ApplicationCommand;
import cyvatro.sensorautorotation.values.ApplicationStatus;

@TargetApi(Build.VERSION_CODES.N)
public class QuickSettingService extends TileService {
    private static final String TAG = QuickSettingService.class.getSimpleName();
    private ApplicationStatusClient statusClient;
    private boolean isListening;
    /**
     * Set when a click arrives with no known status; cleared once that click is handled.
     */
    private boolean pendingClick;
    private ApplicationStatus status;
    private final ApplicationStatusClient.Listener statusListener = new ApplicationStatusClient.Listener() {
        @Override
        public void onChange(ApplicationStatus status) {
            // Updates that arrive after listening stops are dropped, so no status is cached
            // between listening sessions.
            if (isListening) {
                QuickSettingService.this.status = status;

                if (status != null) {
                    updateTile();

                    // Example: the tile is shown and the user taps before the first update;
                    // onClick sets this flag, and the first non-null status both redraws the tile
                    // and performs the tap.
                    if (pendingClick) {
                        Log.i(TAG, "Got status update. Handling pending click.");
                        handleClick();
                        pendingClick = false;
                    }
                }
            }
        }
    };

    @Override
    public void onCreate() {
        statusClient = new ApplicationStatusClient(this, statusListener);
    }

    @Override
    public void onClick() {
        super.onClick();

        Log.i(TAG, "Clicked");

        if (status != null) {
            handleClick();
            pendingClick = false;
        } else {
            Log.i(TAG, "Don't know application status to handle click. Waiting until status is available.");
            pendingClick = true;
        }
    }

    private void handleClick() {
        // A non-null running state means the app is on, so the tap turns it off.
        if (status.runningState != null) {
            new ApplicationCommand("turn_off").send(this);
        } else {
            // Opening the dashboard from the lock screen asks the user to unlock first; the launch
            // runs afterwards.
            if (isLocked()) {
                unlockAndRun(new Runnable() {
                    @Override
                    public void run() {
                        launchDashboard();
                    }
                });
            } else {
                launchDashboard();
            }
        }
    }

    private void launchDashboard() {
        // Started twice below; single-top, so the second start reaches the dashboard that the
        // first one opened rather than stacking another on it.
        Intent intent = new Intent(this, DashboardActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Fixed request code with FLAG_CANCEL_CURRENT, so each launch replaces the previous
        // pending intent for the dashboard.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 13, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        startActivityAndCollapse(intent);

        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            // A cancelled send is rethrown as an unchecked exception rather than ignored.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onTileAdded() {
        super.onTileAdded();
        Log.i(TAG, "Tile added");
    }

    @Override
    public void onTileRemoved() {
        super.onTileRemoved();
        Log.i(TAG, "Tile removed");
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        isListening = true;
        statusClient.subscribe();
        status = null;
    }

    @Override
    public void onStopListening() {
        super.onStopListening();
        isListening = false;
        statusClient.unsubscribe();
        status = null;
    }

    private void updateTile() {
        Tile tile = getQsTile();

        // getQsTile can return null outside the listening window, in which case the tile is left
        // as it was.
        if (tile == null) {
            Log.w(TAG, "Couldn't get quick setting tile. Maybe the service isn't in listening state?");
        } else {
            if (status.runningState != null) {
                tile.setState(Tile.STATE_ACTIVE);
            } else {
                tile.setState(Tile.STATE_INACTIVE);
            }

            // While running, the icon and label come from the user-side part of the running state;
            // when off, the generic off icon and the app name are used.
            tile.setIcon(Icon.createWithResource(
                    this,
                    status.runningState != null
                            ? status.runningState.userSide.iconId
                            : R.drawable.quick_setting_off));

            tile.setLabel(
                    getText(status.runningState != null
                            ? status.runningState.userSide.descriptionId
                            : R.string.app_name_full));

            tile.updateTile();
        }
    }
}
