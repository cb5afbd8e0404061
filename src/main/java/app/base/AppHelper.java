/*
 * Forwards to ms.app.AppHelper for the Application as a Context, and reports whether it has been
 * handed over yet.
 */
package app.base;

import android.content.Context;

public class AppHelper {
    public static Context context() {
        return ms.app.AppHelper.getContext();
    }

    public static boolean isInitialized() {
        return ms.app.AppHelper.getApplication() != null;
    }
}
