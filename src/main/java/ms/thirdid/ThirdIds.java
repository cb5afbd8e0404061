package ms.thirdid;

import android.content.Context;

import com.thirdparty.deviceid.DeviceIdClient;

/** The third-party device id, from the third-party device-id SDK; null until it hands one over. */
public class ThirdIds {
    public static String getId(Context context) {
        // Passes straight through; nothing is cached here.
        return DeviceIdClient.getId(context);
    }
}
