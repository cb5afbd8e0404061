/*
 * Reads a named SharedPreferences file opened in private mode: one string, falling back to the
 * given default, or a map of every entry in the file.
 */
package org.homeplanet.sharedpref;

import android.content.Context;

import java.util.Map;

public class SharedPrefStore {
    public static String getString(Context context, String file, String key, String def) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, def);
    }

    public static Map<String, ?> getAll(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getAll();
    }
}
