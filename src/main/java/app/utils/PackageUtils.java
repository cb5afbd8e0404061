/*
 * Narrows the library's version code to an int for callers in this package tree.
 */
package app.utils;

import android.content.Context;

public class PackageUtils {
    public static int versionCode(Context context) {
        return (int) ms.util.PackageUtils.getVersionCode(context);
    }
}
