package app.extra

import android.content.Context
import app.sync.CacheEntryTask
import java.util.concurrent.TimeUnit

/** The module of the SDK's own settings, such as its sync interval and the stores' limits. */
class SdkInfo2(context: Context) : CacheEntryTask(context, "s_i2_lt", TimeUnit.HOURS.toMillis(12)) {
    /**
     * A fixed module list, synced every 12 hours under "s_i2_lt".
     */
    override fun modules(): Collection<String> = listOf("sdk_settings")
}
