/*
 * Registers two cloud config addons with AppHelper, listens for their updates, opens a private
 * "promote" preferences store and registers an AppInstallReceiver for package-added broadcasts.
 * Cloud values are read through CloudConfig.instance. On each update the listener builds promote
 * keys from those values and hands them to XalLogUtil.RefreshPreferencesKey. Init must run before
 * getEditor can return an editor.
 */
package org.cylato.recommend.cloudv5

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import ms.da.AppHelper
import org.dorravio.library.CloudConfig
import org.cylato.recommend.receiver.AppInstallReceiver

object GameCenterCloudHelper {
    /**
     * Stays null until Init runs, so getEditor returns null before then.
     */
    var preferences: SharedPreferences? = null
    fun Init() {
        AppHelper.setCloudKeys("g_trade_game_app_v1", "game_promote")
        AppHelper.addListener(PromoteChangeListener, "g_trade_game_app_v1", "game_promote")

        preferences = AppHelper.getApplication().getSharedPreferences("promote", Context.MODE_PRIVATE)
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_PACKAGE_ADDED)
        filter.addDataScheme("package")
        val mReceiver = AppInstallReceiver()
        AppHelper.getApplication().registerReceiver(mReceiver, filter)
    }

    fun getBoolean(key: String): Boolean {
        // Only a stored 1 counts as true, so 2 or the default 0 both give false.
        return getInt(key) == 1
    }

    fun getEditor(): SharedPreferences.Editor? {
        return if (preferences != null) preferences!!.edit() else null
    }

    fun getInt(key: String, def: Int = 0): Int {
        return CloudConfig.instance.getInt(key, def)
    }

    fun getString(key: String): String {
        return CloudConfig.instance.getString(key, "").toString()
    }

    /**
     * Collects the promoted keys from cloud updates and refreshes the stored preference keys.
     */
    private object PromoteChangeListener : AppHelper.Listener {

        override fun onEvent(addon: String?, paramsMap: MutableMap<String, String>) {
            val keys = HashSet<String>()
            if (addon == "g_trade_game_app_v1") {
                if (paramsMap.containsKey("AHBJfm7")) {
                    // A value such as "a;b" yields the keys a_SqCard and b_SqCard.
                    val packages = getString(key = "AHBJfm7").split(";")
                    for (p in packages) {
                        keys.add(p+"_"+XalLogUtil.PromoteType.SqCard.toString())
                    }
                }
            } else if (addon == "game_promote") {
                if (paramsMap.containsKey("MaUZDJ0")) {
                    keys.add(getString(key = "MaUZDJ0")+"_"+XalLogUtil.PromoteType.Splash.toString())
                }
            }
            // Runs on every event, including unmatched addons, where the set passed is empty.
            XalLogUtil.RefreshPreferencesKey(keys)
        }
    }
}
