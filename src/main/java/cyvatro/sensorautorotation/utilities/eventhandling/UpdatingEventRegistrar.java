/*
 * EventRegistrar subclass whose report override only delegates to the superclass.
 */
package cyvatro.sensorautorotation.utilities.eventhandling;

public class UpdatingEventRegistrar extends EventRegistrar {

    @Override
    public void report() {
        super.report();
    }

}
