/*
 * Plain synchronous event list: report calls every subscribed handler's update in subscription
 * order, on the caller's thread.
 */
package cyvatro.sensorautorotation.utilities.eventhandling;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a list of {@link EventHandler}s and calls each of them when an event is reported.
 */
public class EventRegistrar {
    private final List<EventHandler> handlers = new ArrayList<>();

    public void subscribe(EventHandler handler) {
        // Duplicates are kept, so a handler subscribed twice is called twice per report;
        // unsubscribe removes one occurrence.
        handlers.add(handler);
    }

    public void unsubscribe(EventHandler handler) {
        handlers.remove(handler);
    }

    public boolean hasSubscriptions() {
        return !handlers.isEmpty();
    }

    protected void report() {
        // A copy, so handlers may subscribe or unsubscribe while the event is being reported.
        for (EventHandler handler : new ArrayList<>(handlers)) {
            handler.update();
        }
    }
}
