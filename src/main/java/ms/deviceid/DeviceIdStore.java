package ms.deviceid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device id: made once on first read and kept under "device_id" in the preference file named
 * by the package.
 */
public class DeviceIdStore {
    /**
     * Synchronized so two first reads in the process can't each create and write a different id.
     */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            // commit, not apply, so the id is on disk before it is returned.
            prefs.edit().putString("device_id", id).commit();
        }
        return id;
    }
}
