/*
 * Keeps a started flag and guards start and stop with it; subclasses put their registration in
 * start and stop, and callers go through the ensure methods.
 */
package cyvatro.sensorautorotation.utilities;

/**
 * Something that can be started and stopped. ensureStarted and ensureStopped call start and stop
 * only when the state really changes, so repeated calls do nothing.
 */
public abstract class State {
    private boolean started;

    public void ensureStarted() {
        if (!started) {
            // Set first, so callbacks that arrive while starting are already accepted.
            started = true;
            start();
        }
    }

    public void ensureStopped() {
        if (started) {
            // Set first, so callbacks that arrive while stopping are already dropped.
            started = false;
            stop();
        }
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * ensureStarted calls this only when the state was stopped, and ensureStopped calls stop only
     * when it was started.
     */
    protected abstract void start();

    protected abstract void stop();
}
