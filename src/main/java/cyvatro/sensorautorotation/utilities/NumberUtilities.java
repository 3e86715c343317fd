/*
 * Wraps an int into the range 0 to wrapLength-1; for example, wrap(-1, 4) gives 3.
 */
package cyvatro.sensorautorotation.utilities;

public class NumberUtilities {

    public static int wrap(int value, int wrapLength) {
        if (wrapLength <= 0) throw new IllegalArgumentException();
        while (value < 0) value += wrapLength;
        return value % wrapLength;
    }

}
