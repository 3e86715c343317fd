/*
 * Callback contract with a single no-argument update notification.
 */
package cyvatro.sensorautorotation.utilities.eventhandling;

public interface EventHandler {

    void update();

}
