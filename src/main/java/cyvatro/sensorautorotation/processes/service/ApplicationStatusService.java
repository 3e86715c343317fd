/*
 * Bound service that pushes the application status to subscribed client Messengers. Requests
 * arrive through a Messenger whose handler runs on the main looper. The first subscriber starts a
 * subscription to ApplicationStatusMonitor and the last one to leave ends it, so the monitor is
 * listened to only while someone wants the status. Each change is sent to every client, and a
 * client that can no longer be reached is dropped.
 */
package cyvatro.sensorautorotation.processes.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

import cyvatro.sensorautorotation.utilities.eventhandling.EventHandler;
import cyvatro.sensorautorotation.values.ApplicationStatus;

/**
 * Sends the application status to the clients that subscribed through the bound Messenger
 * (what 1 = subscribe with replyTo, 2 = unsubscribe): once on subscribing and again on every
 * change.
 */
public class ApplicationStatusService extends Service {
    private static final String TAG = ApplicationStatusService.class.getSimpleName();

    /**
     * Registered reply Messengers; one subscribed twice has two entries and gets each status
     * twice, and one unsubscribe removes only one entry.
     */
    private final ArrayList<Messenger> clients = new ArrayList<>();
    private ApplicationStatusMonitor monitor;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    subscribe(msg.replyTo);
                    break;
                case 2:
                    unsubscribe(msg.replyTo);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    });

    private final EventHandler statusChanged = new EventHandler() {
        @Override
        public void update() {
            // Iterates a copy because sendStatus removes a client it can't reach, which would
            // otherwise change the list mid-loop.
            for (Messenger client : new ArrayList<>(clients)) {
                sendStatus(client);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        monitor = new ApplicationStatusMonitor(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The monitor was subscribed only while clients existed, so it is unsubscribed only in
        // that case.
        if (!clients.isEmpty()) {
            clients.clear();
            monitor.unsubscribe(statusChanged);
        }
    }

    private void subscribe(Messenger client) {
        // Checked before adding, so the monitor gets exactly one subscription, taken for the first
        // client.
        if (clients.isEmpty()) {
            monitor.subscribe(statusChanged);
        }
        clients.add(client);
        sendStatus(client);
    }

    private void unsubscribe(Messenger client) {
        if (clients.remove(client) && clients.isEmpty()) {
            monitor.unsubscribe(statusChanged);
        }
    }

    private void sendStatus(Messenger client) {
        // No status is known while the service starts; the monitor reports once it is.
        final ApplicationStatus status = monitor.getStatus();
        if (status != null) {
            try {
                client.send(status.asMessage());
            } catch (RemoteException e) {
                Log.w(TAG, "Dropping a client that can't be reached", e);
                unsubscribe(client);
            }
        }
    }
}
