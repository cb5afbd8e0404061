package ms.util;

import android.content.Context;

import app.sync.Config;
import ms.deviceid.DeviceIdStore;

/**
 * Both methods read shared cloud or device state on every call, so a changed value takes effect at
 * once.
 */
public class IdUtil {
    /** Upload sessions are tracked under the device id. */
    public static String getTrackingId(Context context) {
        return DeviceIdStore.getDeviceId(context);
    }

    /** Cloud switch "u_a_e": 1 uploads every unused event, else only those of AUTO upload type. */
    public static boolean isUploadAllEvents(Context context) {
        // Any value but 1 keeps uploads to AUTO events. An absent key counts as 0.
        return Config.getInt("u_a_e", 0) == 1;
    }
}
