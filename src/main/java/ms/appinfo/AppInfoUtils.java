/*
 * Reads the application's version code, narrowed to an int.
 */
package ms.appinfo;

import android.app.Application;

import ms.util.PackageUtils;

public class AppInfoUtils {
    public static int getVersionCode(Application application) {
        return (int) PackageUtils.getVersionCode(application);
    }
}
