/*
 * Passes on the third-party id from ThirdIds, null until available.
 */
package ms.device;

import android.content.Context;

import ms.thirdid.ThirdIds;

public class DeviceIds {
    public static String getShumengId(Context context) {
        return ThirdIds.getId(context);
    }
}
