/*
 * True only when the power service exists and reports the device interactive.
 */
package ms.display;

import android.content.Context;
import android.os.PowerManager;

public class DisplayUtils {
    public static boolean isScreenOn(Context context) {
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return manager != null && manager.isInteractive();
    }
}
