/*
 * Registry that maps each error type code to a prototype, used to create empty errors of the right
 * subclass while deserialising.
 */
package cyvatro.sensorautorotation.errors;

class ErrorType {
    /**
     * A new subclass must be listed here under the same code its code() returns, or fromJson fails
     * for it.
     */
    private final static ErrorType[] all = {
            new ErrorType("generic", new GenericError()),
            new ErrorType("sensor", new SensorError())
    };

    private final String code;
    private final EnvironmentError instance;

    public static EnvironmentError newInstance(String code) {
        for(ErrorType type : all) {
            if(type.code.equals(code)) {
                return type.instance.newInstance();
            }
        }
        throw new RuntimeException("Didn't find an error type for code " + code);
    }

    private ErrorType(String code, EnvironmentError instance) {
        this.code = code;
        this.instance = instance;
    }
}
