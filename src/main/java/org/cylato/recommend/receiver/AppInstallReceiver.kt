/*
 * On a package-added broadcast, takes the installed package name from the intent's data and
 * removes each matching promote key from the shared promote preferences, checking one key per
 * PromoteType, such as "<package>_Splash". Any other action, a missing package name, or a missing
 * editor or preferences from GameCenterCloudHelper ends the call with nothing changed.
 */
package org.cylato.recommend.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import org.cylato.recommend.cloudv5.GameCenterCloudHelper
import org.cylato.recommend.cloudv5.XalLogUtil

/** A promoted package that gets installed is promoted no more: its promote keys are dropped. */
class AppInstallReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.action != Intent.ACTION_PACKAGE_ADDED) return
        val packageName = intent.data?.schemeSpecificPart ?: return
        val editor = GameCenterCloudHelper.getEditor() ?: return
        val preferences = GameCenterCloudHelper.preferences ?: return
        for (type in XalLogUtil.PromoteType.values()) {
            val key = packageName + "_" + type
            if (preferences.contains(key)) {
                Log.i("AppInstallReceiver", "promoted package installed: $key")
                editor.remove(key)
            }
        }
        // The removals are written in one asynchronous apply, even when no key matched.
        editor.apply()
    }
}
