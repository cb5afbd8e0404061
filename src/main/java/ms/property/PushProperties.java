/*
 * Keeps string values in the private file "push_properties"; get gives null for an unset key,
 * which ClientIds uses to fall back to its default.
 */
package ms.property;

import android.content.Context;

/** The push module's saved values. */
public class PushProperties {
    private static final String FILE = "push_properties";

    public static void set(Context context, String key, String value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String get(Context context, String key) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, null);
    }
}
