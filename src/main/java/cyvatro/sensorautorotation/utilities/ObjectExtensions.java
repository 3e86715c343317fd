/*
 * Null-tolerant equality helper; when a is not null, a's own equals decides.
 */
package cyvatro.sensorautorotation.utilities;

public abstract class ObjectExtensions {

    /**
     * Null-safe equality: two nulls are equal, and a null never equals an object.
     */
    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

}
