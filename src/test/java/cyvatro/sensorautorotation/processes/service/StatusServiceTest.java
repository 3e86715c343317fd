/*
 * Checks ApplicationStatusService's subscribe protocol through a Messenger whose handler turns
 * every reply into an ApplicationStatus. Also checks the sync_config command's rule on its bundle.
 */
package cyvatro.sensorautorotation.processes.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import cyvatro.sensorautorotation.ServiceProcessHost;
import cyvatro.sensorautorotation.values.ApplicationCommand;
import cyvatro.sensorautorotation.values.ApplicationStatus;
import cyvatro.sensorautorotation.values.UserSide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class StatusServiceTest extends ServiceProcessHost {
    private final List<ApplicationStatus> received = new ArrayList<>();
    private final Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            received.add(new ApplicationStatus(msg));
        }
    });

    private ApplicationStatus last() {
        return received.get(received.size() - 1);
    }

    /**
     * Sends a message with the given what and client as its replyTo. Then host() runs so that both
     * the request and any reply are handled.
     */
    private void message(Messenger service, int what) throws Exception {
        Message message = Message.obtain(null, what);
        message.replyTo = client;
        service.send(message);
        host();
    }

    @Test
    public void subscribersGetTheStatusAtOnceAndOnEveryChange() throws Exception {
        // Builds the status service directly and wraps the binder from onBind, as a bound client
        // would get it.
        Messenger service = new Messenger(Robolectric.buildService(ApplicationStatusService.class).create().get()
                .onBind(new Intent(app, ApplicationStatusService.class)));

        // What 1 subscribes, and the current status, off, arrives at once.
        message(service, 1);
        assertEquals(new ApplicationStatus(null, null), last());

        command("left_side");
        // RunningState's second argument is true until the first reading and false after it.
        assertEquals(new ApplicationStatus(new ApplicationStatus.RunningState(UserSide.LEFT, true), null), last());
        reading(0, G, 0);
        assertEquals(new ApplicationStatus(new ApplicationStatus.RunningState(UserSide.LEFT, false), null), last());
        command("turn_off");
        assertEquals(new ApplicationStatus(null, null), last());

        // What 2 unsubscribes, so turning on afterwards sends nothing more.
        message(service, 2);
        int count = received.size();
        command("right_side");
        assertEquals(count, received.size());
    }

    @Test
    public void syncConfigAcceptsOnlyAnEmptyConfig() {
        send(new ApplicationCommand("sync_config", new Bundle()).asIntent(app));

        Bundle unknown = new Bundle();
        unknown.putBoolean("unknown", true);
        // Any key in the config, or no config at all, makes the service process throw while the
        // broadcast is handled.
        assertThrows(RuntimeException.class, () -> send(new ApplicationCommand("sync_config", unknown).asIntent(app)));
        assertThrows(RuntimeException.class, () -> command("sync_config"));
    }
}
