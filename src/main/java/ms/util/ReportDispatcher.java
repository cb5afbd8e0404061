package ms.util;

import android.content.Context;
import android.content.Intent;

import ms.app.AppHelper;

/** Tells the app that blocking events were stored, with a broadcast it can act on. */
public class ReportDispatcher {
    public static final String ACTION_BLOCKED = "ms.util.REPORT_BLOCKED";

    public static void onGpsBlocked() {
        dispatch("gps");
    }

    public static void onInstallBlocked() {
        dispatch("install");
    }

    public static void onUninstallBlocked() {
        dispatch("uninstall");
    }

    private static void dispatch(String type) {
        Context context = AppHelper.getContext();
        // setPackage keeps delivery within this app. The "type" extra is "gps", "install" or
        // "uninstall".
        context.sendBroadcast(new Intent(ACTION_BLOCKED).setPackage(context.getPackageName()).putExtra("type", type));
    }
}
