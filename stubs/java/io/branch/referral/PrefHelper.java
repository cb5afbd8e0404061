/*
 * Typed reads and writes on one private preferences file; each getInstance call builds a new
 * helper, not a shared one.
 */
package io.branch.referral;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for the attribution service's preferences, kept in "branch_referral_shared_pref". */
public class PrefHelper {
    private final SharedPreferences prefs;

    private PrefHelper(Context context) {
        prefs = context.getSharedPreferences("branch_referral_shared_pref", Context.MODE_PRIVATE);
    }

    public static PrefHelper getInstance(Context context) {
        return new PrefHelper(context);
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0L);
    }

    public void setLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public int getInteger(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void setInteger(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public boolean getBool(String key) {
        return prefs.getBoolean(key, false);
    }

    public void setBool(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
