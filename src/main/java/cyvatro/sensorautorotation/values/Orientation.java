/*
 * Enum of the four device orientations keyed by clockwise quarter turns; fromOffset maps a number
 * back to its constant and minus gives the turn between two of them.
 */
package cyvatro.sensorautorotation.values;

import cyvatro.sensorautorotation.utilities.NumberUtilities;

/**
 * An orientation as a number of clockwise quarter turns from the device's natural orientation.
 */
public enum Orientation {

    NATURAL(0),

    /** Turned a quarter clockwise: the right edge points down. */
    RIGHT_SIDE(1),

    UPSIDE_DOWN(2),

    /** Turned a quarter anticlockwise: the left edge points down. */
    LEFT_SIDE(3);

    /** Clockwise quarter turns, 0 to 3. */
    public final int offset;

    Orientation(int offset) {
        this.offset = offset;
    }

    public static Orientation fromOffset(int offset) {
        for (Orientation orientation : values()) {
            if (orientation.offset == offset) {
                return orientation;
            }
        }
        // Any offset outside 0 to 3 has no constant and is rejected.
        throw new IllegalArgumentException("Value " + offset + " is not a valid orientation offset");
    }

    /**
     * @return The orientation that, turned by {@code other}, gives this one.
     */
    public Orientation minus(Orientation other) {
        // The difference of offsets goes through NumberUtilities.wrap with 4 before fromOffset,
        // which throws unless it gets 0 to 3.
        return fromOffset(NumberUtilities.wrap(offset - other.offset, 4));
    }

}
