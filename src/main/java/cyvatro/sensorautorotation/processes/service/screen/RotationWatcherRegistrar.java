/*
 * Shares one process-wide watcher with the window manager and turns its binder calls into event
 * reports. The constructor finds the window manager and its watch and remove methods by reflection
 * and wraps a local Binder as the watcher. EventRegistrarAdaptor then registers it on the first
 * subscription and removes it after the last. Incoming rotations move to the main thread, are
 * stored as an Orientation and reported, and callers read the stored value through
 * lastRotationOrNull.
 */
package cyvatro.sensorautorotation.processes.service.screen;

import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.Display;

import java.lang.reflect.Method;

import cyvatro.sensorautorotation.utilities.AndroidSurfaceRotation;
import cyvatro.sensorautorotation.utilities.eventhandling.EventRegistrarAdaptor;
import cyvatro.sensorautorotation.values.Orientation;

/**
 * Reports the display's rotation changes as Android's window manager tells them to its rotation
 * watchers. That API is hidden, so it is reached by reflection; any call throws
 * {@link RotationWatcherNotSupportedException} where it isn't there. One watcher is registered
 * while anybody is subscribed.
 */
public class RotationWatcherRegistrar extends EventRegistrarAdaptor {
    private static final String WATCHER = "android.view.IRotationWatcher";

    /**
     * Created lazily by instance(); if the constructor throws, it stays null and the next call
     * tries the reflection again.
     */
    private static RotationWatcherRegistrar instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Binder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The watcher's one call, onRotationChanged(int).
            if (code != FIRST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            // Checks the interface token the caller wrote first and throws SecurityException when
            // it doesn't match, so the int is read only from a call made for this interface.
            data.enforceInterface(WATCHER);
            final int rotation = data.readInt();
            // Binder calls arrive on a binder thread; subscribers hear of them on the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    rotationChanged(rotation);
                }
            });
            return true;
        }
    };

    private final Object windowManager;
    private final Object watcher;
    private final Method watchRotation;
    private final Method removeRotationWatcher;

    /** Null until the watcher has reported, and again once nobody is subscribed. */
    private Orientation lastRotation;

    public static RotationWatcherRegistrar instance() throws RotationWatcherNotSupportedException {
        if (instance == null) {
            instance = new RotationWatcherRegistrar();
        }
        return instance;
    }

    private RotationWatcherRegistrar() {
        try {
            windowManager = Class.forName("android.view.WindowManagerGlobal").getMethod("getWindowManagerService").invoke(null);
            // The Stub's asInterface gives an IRotationWatcher object backed by this class's
            // binder, which is the type the window manager's methods take.
            watcher = Class.forName(WATCHER + "$Stub").getMethod("asInterface", IBinder.class).invoke(null, binder);
            final Class<?> windowManagerClass = Class.forName("android.view.IWindowManager");
            watchRotation = method(windowManagerClass, "watchRotation");
            removeRotationWatcher = method(windowManagerClass, "removeRotationWatcher");
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Any missing class or method, and any failing call, ends up as the same unchecked
            // exception, so callers need to catch only one type.
            throw new RotationWatcherNotSupportedException(e);
        }
    }

    public Orientation lastRotationOrNull() throws RotationWatcherNotSupportedException {
        return lastRotation;
    }

    @Override
    protected void subscribeToAdaptee() {
        try {
            // From API 26 the watcher is for one display.
            if (watchRotation.getParameterTypes().length == 2) {
                watchRotation.invoke(windowManager, watcher, Display.DEFAULT_DISPLAY);
            } else {
                watchRotation.invoke(windowManager, watcher);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new RotationWatcherNotSupportedException(e);
        }
    }

    @Override
    protected void unsubscribeFromAdaptee() {
        // Cleared before the removal call, so the stored rotation is gone even if the removal
        // throws.
        lastRotation = null;
        try {
            removeRotationWatcher.invoke(windowManager, watcher);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new RotationWatcherNotSupportedException(e);
        }
    }

    private void rotationChanged(int rotation) {
        // A report that comes after the last subscriber left is stale.
        if (hasSubscriptions()) {
            // Stored before report(), so handlers that call lastRotationOrNull while being told
            // see the new value.
            lastRotation = AndroidSurfaceRotation.toOrientationClockwise(rotation);
            report();
        }
    }

    /**
     * Matches on name alone and returns the first public method found, so the parameter count is
     * checked where the method is called; none found gives NoSuchMethodException, which the
     * constructor wraps.
     */
    private static Method method(Class<?> type, String name) throws NoSuchMethodException {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name)) {
                return method;
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }

    public static class RotationWatcherNotSupportedException extends RuntimeException {
        RotationWatcherNotSupportedException(Throwable cause) {
            super("Rotation watchers aren't supported", cause);
        }
    }
}
