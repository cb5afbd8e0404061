/*
 * Gives the ms.core package the context held by ms.app.AppHelper.
 */
package ms.core;

import android.content.Context;

import ms.app.AppHelper;

public class AppContext {
    public static Context getContext() {
        return AppHelper.getContext();
    }
}
