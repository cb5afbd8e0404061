package org.cylato.recommend.cloudv5

/** The promote keys of the "promote" preferences: "<package>_<PromoteType>". */
object XalLogUtil {
    enum class PromoteType { SqCard, Splash }

    /** Makes the promote preferences hold exactly the given keys. */
    @JvmStatic
    fun RefreshPreferencesKey(keys: Set<String>) {
        // Without preferences nothing changes.
        val preferences = GameCenterCloudHelper.preferences ?: return
        val editor = preferences.edit()
        // One editor removes stale keys and sets new ones, so one apply commits both. Example:
        // {a_Splash} over {a_Splash, b_SqCard} leaves a_Splash.
        for (key in preferences.all.keys) {
            if (!keys.contains(key)) {
                editor.remove(key)
            }
        }
        for (key in keys) {
            editor.putBoolean(key, true)
        }
        editor.apply()
    }
}
