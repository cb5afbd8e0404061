/*
 * Converts the data partition's free bytes and ActivityManager's available memory to whole
 * megabytes.
 */
package ms.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import ms.app.AppHelper;

/** Free disk and memory of the device, in MB. */
public class DeviceInfo {
    public static long getAvailableDiskSpace() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Integer division rounds down: 1,572,864 free bytes gives 1.
        return stat.getAvailableBytes() / (1024 * 1024);
    }

    public static long getAvailableMemory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager manager = (ActivityManager) AppHelper.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        manager.getMemoryInfo(info);
        return info.availMem / (1024 * 1024);
    }
}
