package app.update

import android.content.Context
import app.sync.CacheEntryTask
import java.util.concurrent.TimeUnit

/** The update module: the settings of the app's update check. */
class ZeusInfo(context: Context) : CacheEntryTask(context, "z_i_lt", TimeUnit.HOURS.toMillis(24)) {
    /**
     * The only module, which UpdateRequest puts in its path.
     */
    override fun modules(): Collection<String> = listOf(MODULE)

    companion object {
        const val MODULE = "app_update"
    }
}
