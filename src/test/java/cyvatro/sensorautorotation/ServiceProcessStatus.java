/*
 * Fakes the status service from across the process boundary as a Handler on the main looper.
 * bind() registers its Messenger binder for ApplicationStatusService in the shadow application. A
 * message with what 1 subscribes its replyTo, which gets the current status at once; any other
 * what unsubscribes it. report() replaces the status and pushes it to every subscriber.
 */
package cyvatro.sensorautorotation;

import android.app.Application;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import cyvatro.sensorautorotation.processes.service.ApplicationStatusService;
import cyvatro.sensorautorotation.values.ApplicationStatus;

import static org.robolectric.Shadows.shadowOf;

/**
 * The other side of the process boundary in a UI-process run: the service process's
 * ApplicationStatusService, which Robolectric can't run in the UI process. It answers each
 * subscription with the status that it is given, as ApplicationStatus messages.
 */
public class ServiceProcessStatus extends Handler {
    public final List<Messenger> clients = new ArrayList<>();
    private ApplicationStatus status;

    private ServiceProcessStatus(ApplicationStatus status) {
        // Runs on the main looper, so messages are handled when the test idles that looper.
        super(Looper.getMainLooper());
        this.status = status;
    }

    public static ServiceProcessStatus bind(Application app, ApplicationStatus status) {
        ServiceProcessStatus service = new ServiceProcessStatus(status);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ApplicationStatusService.class), new Messenger(service).getBinder());
        return service;
    }

    /**
     * Later subscribers get this status too, since it replaces the stored one.
     */
    public void report(ApplicationStatus newStatus) throws RemoteException {
        status = newStatus;
        for (Messenger client : clients) client.send(status.asMessage());
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            clients.add(msg.replyTo);
            try {
                msg.replyTo.send(status.asMessage());
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        } else {
            clients.remove(msg.replyTo);
        }
    }
}
