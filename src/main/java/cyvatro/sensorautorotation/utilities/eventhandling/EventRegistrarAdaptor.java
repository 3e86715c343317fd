/*
 * Wraps EventRegistrar's subscribe and unsubscribe so that the subclass attaches to its source
 * when subscribers go from none to some and detaches when they go back to none.
 */
package cyvatro.sensorautorotation.utilities.eventhandling;

/**
 * An {@link EventRegistrar} that listens to its own source (the adaptee) only while it has
 * subscribers. subscribeToAdaptee runs after the first subscriber is added and
 * unsubscribeFromAdaptee after the last one is removed, so hasSubscriptions() already tells the
 * new state in both.
 */
public abstract class EventRegistrarAdaptor extends EventRegistrar {
    @Override
    public void subscribe(EventHandler handler) {
        final boolean hadSubscriptions = hasSubscriptions();
        super.subscribe(handler);
        if (!hadSubscriptions) {
            try {
                // A failure here is rethrown to the caller after the handler is removed, leaving
                // the registrar empty and detached as it was before.
                subscribeToAdaptee();
            } catch (RuntimeException e) {
                // Not listening to the adaptee, so the subscription didn't happen either.
                super.unsubscribe(handler);
                throw e;
            }
        }
    }

    @Override
    public void unsubscribe(EventHandler handler) {
        final boolean hadSubscriptions = hasSubscriptions();
        super.unsubscribe(handler);
        // Removing a handler that wasn't subscribed, or one of two copies of the same handler,
        // leaves the adaptee attached.
        if (hadSubscriptions && !hasSubscriptions()) {
            unsubscribeFromAdaptee();
        }
    }

    protected abstract void subscribeToAdaptee();

    protected abstract void unsubscribeFromAdaptee();
}
