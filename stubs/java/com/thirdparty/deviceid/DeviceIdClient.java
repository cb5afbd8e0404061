package com.thirdparty.deviceid;

import android.content.Context;
import java.util.UUID;

/**
 * Stand-in for the third-party device-id SDK, which can't be had: it hands over an id of its own
 * three seconds after it is first asked, and the same id from then on.
 */
public class DeviceIdClient {
    private static long firstAsked = -1;
    private static String id;

    public static synchronized String getId(Context context) {
        long now = System.currentTimeMillis();
        if (firstAsked < 0 || now < firstAsked) {
            firstAsked = now;
        }
        if (id == null && now - firstAsked >= 3000) {
            id = UUID.randomUUID().toString();
        }
        return id;
    }
}
