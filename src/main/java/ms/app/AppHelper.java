package ms.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.util.Locale;

import ms.common.Constants;
import ms.prefs.Prefs;
import ms.util.ClientIds;
import ms.util.PackageUtils;

/**
 * The app context and what the modules read of the app: handed the Application once at start.
 */
public class AppHelper {
    /**
     * Null until init; most getters throw NullPointerException before it.
     */
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return application;
    }

    public static int getVersionCode() {
        return (int) PackageUtils.getVersionCode(application);
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        // An empty string when the package info can't be read.
        return info == null ? "" : info.versionName;
    }

    public static String getAppLabel() {
        return application.getApplicationInfo().loadLabel(application.getPackageManager()).toString();
    }

    public static String getAppId() {
        return Constants.get("app_id");
    }

    public static String getChannel() {
        String channel = Prefs.getChannel();
        // A stored channel wins; the built-in constant is used only when it is empty.
        return TextUtils.isEmpty(channel) ? Constants.get("channel") : channel;
    }

    public static String getChannelId() {
        return getChannel();
    }

    public static String getClientId() {
        return ClientIds.getId(application, "");
    }

    /** The crash server of the primary region serves every country but China. */
    public static boolean isPrimaryRegion() {
        // Goes by the default locale's country, case-insensitive, not by location.
        return !"CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    public static boolean isActivated() {
        return Prefs.isSet("activated");
    }

    /** Activated for the installed build: the stamp recorded at activation is the current one. */
    public static boolean isActive() {
        // An update changes the current stamp, so this is false until a new stamp is recorded.
        return isActivated() && getRecordedStamp() == getCurrentStamp();
    }

    /** The build stamp recorded when the app was activated, 0 before. */
    public static long getRecordedStamp() {
        return Prefs.getLong("act_stamp", 0L);
    }

    /** The stamp of the installed build: its last update time. */
    public static long getCurrentStamp() {
        PackageInfo info = getPackageInfo();
        // 0 when the package info can't be read.
        return info == null ? 0L : info.lastUpdateTime;
    }

    /** The startup report is sent once per installed build. */
    public static boolean shouldRunStartupTask() {
        // Example: stamp recorded at 1000 and build updated at 2000 gives true.
        return !Prefs.isSet("startup_stamp") || Prefs.getLong("startup_stamp", 0L) != getCurrentStamp();
    }

    private static PackageInfo getPackageInfo() {
        // Any failure, including one before init, gives null.
        try {
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
