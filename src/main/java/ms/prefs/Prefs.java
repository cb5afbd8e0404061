/*
 * Reads and writes values in the private preference file "ms_prefs", opened through the app
 * context on every call.
 */
package ms.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import ms.app.AppHelper;

/** The activation module's preference values. */
public class Prefs {
    private static SharedPreferences prefs() {
        return AppHelper.getContext().getSharedPreferences("ms_prefs", Context.MODE_PRIVATE);
    }

    /**
     * True for any stored key, even one saved with a default value.
     */
    public static boolean isSet(String key) {
        return prefs().contains(key);
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static void putLong(String key, long value) {
        // apply changes memory at once and writes to disk in the background.
        prefs().edit().putLong(key, value).apply();
    }

    public static String getChannel() {
        // An unset channel reads as "".
        return prefs().getString("channel", "");
    }

    public static void setChannel(String channel) {
        prefs().edit().putString("channel", channel).apply();
    }
}
