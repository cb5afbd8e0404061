package app.sdk

import android.content.Context
import app.sync.CacheEntryTask
import java.util.concurrent.TimeUnit

/** The cloud modules the app's own code asked for through ms.da.AppHelper.setCloudKeys. */
class SdkInfo(context: Context) : CacheEntryTask(context, "s_i_lt", TimeUnit.HOURS.toMillis(6)) {
    /**
     * Read at every sync, so keys set later count from the next run.
     */
    override fun modules(): Collection<String> = ms.da.AppHelper.getCloudKeys()
}
