/*
 * Binds to ApplicationStatusService and talks to it through Messengers: once connected it sends a
 * subscribe message whose replyTo is its own Messenger, and each reply is decoded into an
 * ApplicationStatus and handed to the listener. The listener gets null whenever the connection is
 * lost or the client unsubscribes. subscribe and unsubscribe must alternate, and the bound flag
 * gates every callback so events arriving after unsubscribe are dropped.
 */
package cyvatro.sensorautorotation.processes.service.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.lang.ref.WeakReference;

import cyvatro.sensorautorotation.processes.service.ApplicationStatusService;
import cyvatro.sensorautorotation.values.ApplicationStatus;

public class ApplicationStatusClient {
	public interface Listener {
		void onChange(ApplicationStatus newStatus);
	}

	private final Context context;
	private final Listener listener;
	/**
	 * Its handler uses the looper of the thread that builds the client, so that thread needs a
	 * Looper and status messages are handled there.
	 */
	private final Messenger clientMessenger;

	private boolean bound;
	/**
	 * Non-null only from service connection until a disconnect or unsubscribe.
	 */
	private Messenger serviceMessenger;

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (!bound) {
				// We've unbound ourselves, so ignore late connection callbacks.
				return;
			}
			serviceMessenger = new Messenger(service);
			try {
				// 1 = subscribe
				final Message msg = Message.obtain(null, 1);
				msg.replyTo = clientMessenger;
				serviceMessenger.send(msg);
			} catch (RemoteException e) {
				// If the subscribe message can't be sent, the listener is told the status is
				// unknown (null).
				disconnected();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			if (!bound) {
				// We've unbound ourselves, so don't react when that unbinding disconnects the service.
				return;
			}
			disconnected();
		}
	};

	public ApplicationStatusClient(Context context, Listener listener) {
		this.context = context;
		this.listener = listener;
		clientMessenger = new Messenger(new ClientHandler(this));
	}

	public void subscribe() {
		if (bound) throw new RuntimeException("Already subscribed");
		bound = context.bindService(new Intent(context, ApplicationStatusService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		if (!bound) {
			// Release the connection even though binding failed.
			context.unbindService(serviceConnection);
			throw new RuntimeException("Couldn't connect to " + ApplicationStatusService.class.getSimpleName());
		}
	}

	public void unsubscribe() {
		if (!bound) throw new RuntimeException("Not subscribed");
		// Null means the connection never came up or was already lost, so there is nothing to send
		// and no second null report.
		if (serviceMessenger != null) {
			// If this fails, we can't notify the service that we've unsubscribed, but we don't care.
			try {
				// 2 = unsubscribe
				final Message msg = Message.obtain(null, 2);
				msg.replyTo = clientMessenger;
				serviceMessenger.send(msg);
			} catch (RemoteException ignored) {
			}
			disconnected();
		}
		context.unbindService(serviceConnection);
		bound = false;
	}

	private void disconnected() {
		serviceMessenger = null;
		listener.onChange(null);
	}

	/**
	 * Static with a weak reference, so the Messenger held by the service does not keep the client
	 * alive.
	 */
	private static class ClientHandler extends Handler {
		private final WeakReference<ApplicationStatusClient> clientReference;

		public ClientHandler(ApplicationStatusClient client) {
			clientReference = new WeakReference<>(client);
		}

		@Override
		public void handleMessage(Message msg) {
			final ApplicationStatus status = new ApplicationStatus(msg);
			final ApplicationStatusClient client = clientReference.get();
			if (client != null) {
				if (client.bound) client.listener.onChange(status);
			} else {
				Log.w(getClass().getSimpleName(), "Received client message but client has been garbage collected");
			}
		}
	}
}
