/*
 * Returns the current wall-clock time in epoch milliseconds.
 */
package ms.util;

public class TimeUtil {
    public static long currentTime() {
        return System.currentTimeMillis();
    }
}
