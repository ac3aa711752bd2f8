/*
 * Holds a static method whose body does nothing.
 */
package app.util;

public abstract class EmptyUtil {
    public static void doNothing(){
        // do nothing
    }
}
