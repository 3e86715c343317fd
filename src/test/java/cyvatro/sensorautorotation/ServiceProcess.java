/*
 * Gives the test application the package name plus ":service" as its process name.
 */
package cyvatro.sensorautorotation;

/**
 * The host's side of the app's service process.
 */
public class ServiceProcess extends UiProcess {
    @Override
    protected String processName() {
        return getPackageName() + ":service";
    }
}
