/*
 * Returns the device id by delegating to DeviceIdStore with the given context.
 */
package org.homeplanet.sharedpref;

import android.content.Context;

import ms.deviceid.DeviceIdStore;

public class DevicePref {
    public static String getDeviceId(Context context) {
        return DeviceIdStore.getDeviceId(context);
    }
}
