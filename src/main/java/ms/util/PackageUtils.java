package ms.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

public class PackageUtils {
    /** The app's version code from the package manager, or -1 when it can't be read. */
    public static long getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // getLongVersionCode exists only from API 28 (P). Older releases give the int
            // versionCode.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        } catch (Exception e) {
            return -1;
        }
    }
}
