package app.sync

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.HandlerThread
import android.text.TextUtils
import app.base.AppHelper
import ms.common.Constants

/**
 * Runs the cloud config: its looper thread, the SyncHandler on it, the SyncReceiver and the
 * periodic sync job.
 */
object CloudManager {
    private var thread: HandlerThread? = null
    private var handler: SyncHandler? = null

    /**
     * True once start has run.
     */
    val isActive: Boolean
        get() = thread != null

    /** A config server is set. */
    val isReady: Boolean
        get() = !TextUtils.isEmpty(Constants.get("server_url"))

    /**
     * A second call stops the old looper thread and makes a new thread, handler and receiver.
     */
    @JvmStatic
    @Synchronized
    fun start(context: Context) {
        thread?.quitSafely()
        val looperThread = HandlerThread("cloud-sync")
        looperThread.start()
        thread = looperThread
        val syncHandler = SyncHandler(looperThread.looper)
        handler = syncHandler
        val filter = IntentFilter()
        for (action in SyncReceiver.ACTIONS) {
            filter.addAction(action)
        }
        context.registerReceiver(SyncReceiver(syncHandler), filter)
        SyncJobs.register()
        // Front of the queue: the cache is loaded before any sync message runs.
        syncHandler.postAtFrontOfQueue { Config.preloadCache() }
    }

    fun getInt(key: String, defaultValue: Int): Int = Config.getInt(key, defaultValue)

    @JvmStatic
    fun sendEvent(tick: TickSource) {
        // Does nothing before start, as handler is null.
        handler?.obtainMessage(1, tick)?.sendToTarget()
    }

    /** Key hits, for the key-value store's counters. */
    fun broadcastCounts(counts: Map<String, Int>) {
        broadcast("ffjRELvEYwVfVYWzjnFUgnzgX", counts)
    }

    /** File hits, for the file store's counters. */
    fun broadcastCountMap(counts: Map<String, Int>) {
        broadcast(SyncReceiver.ACTION_FLUSH_COUNTS, counts)
    }

    private fun broadcast(action: String, counts: Map<String, Int>) {
        // Before AppHelper.init there is no context, and nothing is sent.
        val context = AppHelper.context() ?: return
        // A copy: the batcher clears its map once this returns.
        val intent = Intent(action).setPackage(context.packageName).putExtra("evs", HashMap(counts))
        context.sendBroadcast(intent)
    }
}
