/*
 * Supplies the sync interval for the periodic job, and the JobCreator that turns the "c_e_j" tag
 * scheduled by SyncHandler into a SyncJob; that job records an event and sends a PERIODIC_TICK.
 */
package app.sync

import android.content.Context
import android.os.Bundle
import com.evernote.android.job.Job
import com.evernote.android.job.JobCreator
import com.evernote.android.job.JobManager
import app.support.ConfigStore
import app.support.FlagStore
import app.base.AppHelper

object SyncJobs {
    /**
     * A stored 0 becomes 600000 ms, then the value is clamped to 300000..86400000 (5 minutes to 24
     * hours). So 60000 gives 300000, and two days gives 86400000.
     */
    @JvmStatic
    internal fun getSyncInterval(ctx: Context?): Long {
        var interval =
            ConfigStore.readLong(ctx!!, "asit", "fsit")
        if (interval == 0L) {
            interval = 600000L
        }
        if (interval < 300000L) {
            interval = 300000L
        } else if (interval > 86400000L) {
            interval = 86400000L
        }
        return interval
    }

    @JvmStatic
    fun register() {
        JobManager.create(AppHelper.context()).addJobCreator(JobCreatorImpl())
    }

    class JobCreatorImpl : JobCreator {
        override fun create(tag: String): Job? {
            when (tag) {
                "c_e_j" -> return SyncJob()
            }
            return null
        }
    }

    class SyncJob : Job() {
        protected override fun onRunJob(params: Params): Result {
            val evt = Bundle()
            evt.putString("action_s", "C_TI")
            evt.putString("type_s", "JB")
            FlagStore.record(evt)
            CloudManager.sendEvent(TickSource.PERIODIC_TICK)
            return Result.SUCCESS
        }
    }
}
