package cyvatro.sensorautorotation.utilities;

import cyvatro.sensorautorotation.values.Orientation;

/** Converts from {@link android.view.Surface Surface}'s rotation constants to {@link Orientation}
 * instances, and vice versa. */
public abstract class AndroidSurfaceRotation {

    /** Returns an {@link Orientation}, given a {@link android.view.Surface Surface} rotation value.
     * {@link android.view.Surface Surface}'s values are ordered so that clockwise rotations add 1,
     * and {@link android.view.Surface#ROTATION_180 180 degrees} corresponds to a value of 2.
     * The returned {@link Orientation} will be the device's orientation after clockwise rotating enough
     * to put it in the desired {@link Surface}'s orientation.
     * @param clockwiseRotation {@link Surface}'s rotation value
     * @return an {@link Orientation} representing the amount of clockwise rotation
     * @throws IllegalArgumentException if {@link clockwiseRotation} is not a recognised
     * {@link Surface} orientation */
    public static Orientation toOrientationClockwise(int clockwiseRotation) throws IllegalArgumentException {
        // Surface values are already clockwise quarter-turn offsets, so ROTATION_90 (1) gives
        // offset 1.
        int offset = offset(clockwiseRotation);
        return Orientation.fromOffset(offset);
    }

    /** Returns an {@link Orientation}, given a {@link android.view.Surface Surface} rotation value.
     * {@link android.view.Surface Surface}'s values are ordered so that clockwise rotations add 1,
     * and {@link android.view.Surface#ROTATION_180 180 degrees} corresponds to a value of 2.
     * The returned {@link Orientation} will be the device's orientation after anti-clockwise rotating enough
     * to put it in the desired {@link Surface}'s orientation.
     * @param anticlockwiseRotation {@link Surface}'s rotation value
     * @return an {@link Orientation} representing the amount of clockwise rotation
     * @throws IllegalArgumentException if {@link anticlockwiseRotation} is not a recognised
     * {@link Surface} orientation */
    public static Orientation toOrientationAnticlockwise(int anticlockwiseRotation) throws IllegalArgumentException {
        int anticlockwiseOffset = offset(anticlockwiseRotation);
        // This flips the direction. Anticlockwise 1 becomes clockwise 3, and 0 stays 0 because
        // wrap(4, 4) is 0.
        int clockwiseOffset = NumberUtilities.wrap(4 - anticlockwiseOffset, 4);
        return Orientation.fromOffset(clockwiseOffset);
    }

    /**
     * This is the inverse of toOrientationClockwise: the offset is used directly as the Surface
     * value.
     */
    public static int fromOrientationClockwise(Orientation orientation) {
        return orientation.offset;
    }

    /**
     * Only 0 to 3 are accepted, and they are returned unchanged.
     */
    private static int offset(int surfaceRotation) throws IllegalArgumentException {
        if (surfaceRotation < 0 || surfaceRotation > 3)
            throw new IllegalArgumentException("Value " + surfaceRotation + " is not a valid surface rotation");
        return surfaceRotation;
    }

}
