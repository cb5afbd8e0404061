/*
 * Wraps SharedPreferences. The setters, getLong, getInt and readLong use the fixed file "c_store",
 * while contains and getString read any preference file by name. Writes go through apply(), so
 * they reach memory at once and disk in the background.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;

/** Preference values of the cloud config: sync times, counters and settings. */
public class ConfigStore {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("c_store", Context.MODE_PRIVATE);
    }

    public static boolean contains(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).contains(key);
    }

    public static String getString(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    public static long getLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void setLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /** The value of the first key, else of the second, else 0. */
    public static long readLong(Context context, String key, String fallbackKey) {
        SharedPreferences prefs = prefs(context);
        // The fallback key's value serves as the default. With key absent and fallback 300, the
        // result is 300; with both absent, it is 0.
        return prefs.getLong(key, prefs.getLong(fallbackKey, 0L));
    }
}
