/*
 * Does sync housekeeping on the looper it is given. Construction queues message 0, which registers
 * the cache entry tasks, schedules the periodic "c_e_j" job, resets stored counters after an app
 * upgrade, trims old entries at most once a day and ends with an INIT tick. Later messages carry a
 * tick (1), count maps for the key-value and file stores (2, 3), a manual update check (4) and a
 * page name whose rows are deleted (5); SyncReceiver posts messages 2 to 5. Each tick starts every
 * task that is forced or whose interval has passed since its stored last sync time.
 */
package app.sync

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest
import java.io.File
import java.util.concurrent.TimeUnit
import app.io.FileUtils
import ms.cache.FileStore
import ms.cache.KeyValueStore
import ms.cache.NameTable
import ms.cache.PageStore
import app.sdk.SdkInfo
import app.db.Database2
import app.update.UpdateCallbacks
import app.update.UpdateRequest
import app.update.ZeusInfo
import app.extra.SdkInfo2
import app.support.ConfigStore
import app.support.FlagStore
import app.base.AppHelper
import app.utils.PackageUtils
import org.dorravio.library.UpdateNotifier
import org.zeus.RequestExecutor
import org.zeus.Response
import org.zeus.ResultCallback

class SyncHandler(looper: Looper) : Handler(looper) {
    private val appContext: Context = AppHelper.context()
    /**
     * Filled only by message 0 and read on every tick; every access runs on this handler's looper.
     */
    private val pendingTargets: MutableSet<CacheEntryTask> = HashSet<CacheEntryTask>()

    /**
     * Setup runs as the first message rather than in the constructor, so it happens on the
     * handler's looper thread.
     */
    init {
        sendEmptyMessage(0)
    }

    private fun notifyPending() {
        for (target in pendingTargets) {
            target.resetTimestamp()
        }
    }

    /**
     * Records the tick, resets every task's timestamp when the source asks for it, then decides
     * for each task. A forced tick starts every task, even one already started. Otherwise a task
     * is skipped if it is started, has an empty name or has a negative delayMillis. Example: with
     * a delay of 3600000 and a last sync stored 30 minutes ago, the gap is 1800000 and the task is
     * not due; at 61 minutes it is due, and a never-stored time of 0 is always due.
     */
    private fun dispatchTick(tick: TickSource) {
        val evt = Bundle()
        evt.putString("action_s", "C_SY")
        evt.putString("flag_s", tick.toString())
        FlagStore.record(evt)

        if (tick.resetRecords) {
            notifyPending()
        }

        for (target in pendingTargets) {
            var shouldSync = tick.forceSync
            if (!shouldSync && !target.started) {
                val prefName = target.name ?: ""
                if (!TextUtils.isEmpty(prefName)) {
                    val intervalMs = target.delayMillis
                    if (intervalMs >= 0L) {
                        val lastSync = ConfigStore.getLong(target.context, prefName, 0L)
                        val currentTime = System.currentTimeMillis()
                        // A clock that went backwards also counts as due
                        shouldSync = currentTime < lastSync || currentTime - lastSync > intervalMs
                    }
                }
            }
            if (shouldSync) {
                target.start(CacheEntryTask.Payload(tick))
            }
        }
    }

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            0 -> {
                if (CloudManager.isActive) {
                    pendingTargets.add(SdkInfo(appContext))
                }
                if (CloudManager.isReady) {
                    pendingTargets.add(ZeusInfo(appContext))
                    pendingTargets.add(SdkInfo2(appContext))
                }

                // Takes the interval from SyncJobs, which returns 5 minutes to 24 hours, and
                // raises it to at least 900000 ms (15 minutes), so the 600000 default becomes
                // 900000.
                var syncInterval =
                    SyncJobs.getSyncInterval(AppHelper.context())
                syncInterval = if (syncInterval < 900000L) 900000L else syncInterval
                // Cancelling by tag first leaves a single job with the current interval. A
                // scheduling failure is ignored and setup continues.
                JobManager.instance().cancelAllForTag("c_e_j")
                val request: JobRequest = JobRequest.Builder("c_e_j")
                    .setRequiredNetworkType(JobRequest.NetworkType.ANY)
                    .setPeriodic(syncInterval)
                    .setUpdateCurrent(true)
                    .setRequiresDeviceIdle(false)
                    .setRequiresCharging(false)
                    .build()
                try {
                    request.schedule()
                } catch (ignored: Exception) {
                }

                // After an app upgrade, reset the stored counters
                val versionCode = PackageUtils.versionCode(appContext)
                val savedVersion =
                    ConfigStore.getInt(appContext, "samv")
                // Runs when the app version exceeds the stored one, for example stored 41 and
                // current 42. Equal versions or a negative stored value skip it. The new version
                // is stored first, so the reset happens once per upgrade.
                if (savedVersion >= 0 && versionCode - 1 >= savedVersion) {
                    ConfigStore.setInt(appContext, "samv", versionCode)
                    val database: SQLiteDatabase? =
                        Database2.get().database!!.openDatabase()
                    if (database != null) {
                        val fileStore = FileStore(database)
                        try {
                            // Each store's update sits in its own try and holds a lock on its
                            // class, so a failure in one table does not skip the other.
                            synchronized(FileStore::class.java) {
                                val cv = ContentValues()
                                cv.put("v_c", 0)
                                fileStore.db.update("f", cv, null, null)
                            }
                        } catch (ignored: Exception) {
                        }
                        val keyValueStore = KeyValueStore(database)
                        try {
                            synchronized(KeyValueStore::class.java) {
                                val cv = ContentValues()
                                cv.put("v_c", 0)
                                keyValueStore.db.update("a", cv, null, null)
                            }
                        } catch (ignored: Exception) {
                        }
                    }
                    notifyPending()
                }

                // At most once a day, trim the stored entries when there are too many
                val lastCleanupTime = ConfigStore.getLong(appContext, "lcod", 0L)
                val now = System.currentTimeMillis()
                // Runs cleanup when the last run is over 24 hours ago; a stored time in the future
                // also runs it.
                if (now < lastCleanupTime || now - lastCleanupTime > TimeUnit.HOURS.toMillis(24L)) {
                    // The time is saved before the work, so a failing trim still waits another
                    // day.
                    ConfigStore.setLong(appContext, "lcod", now)
                    val entryCount = Database2.get().count()
                    // The limit comes from CloudManager with 4000 as the default. Above it, every
                    // row for NameTable.latestName is removed from both tables.
                    if (entryCount > CloudManager.getInt("uaTEv22", 4000)) {
                        val database: SQLiteDatabase? =
                            Database2.get().database!!.openDatabase()
                        if (database != null) {
                            val nameTable: NameTable = NameTable(database)
                            val name: String? = nameTable.latestName
                            if (name != null) {
                                KeyValueStore(database)
                                    .db.delete("a", "m_n=?", arrayOf<String?>(name))
                                nameTable.db.delete("m_t", "m_n=?", arrayOf<String?>(name))
                            }
                        }
                    }

                    val legacyFile: File = File(appContext.filesDir, "ccf")
                    if (legacyFile.exists()) {
                        FileUtils.delete(legacyFile)
                    }
                }
                dispatchTick(TickSource.INIT)
            }

            // Message 1 expects a TickSource in obj.
            1 -> dispatchTick(msg.obj as TickSource)
            // Messages 2 and 3 expect a count map in obj and apply it to the key-value or file
            // store. With no open database the counts are dropped.
            2 -> {
                val kvEntries: HashMap<String, Int> = msg.obj as HashMap<String, Int>
                val db = Database2.get().database!!.openDatabase()
                if (db != null) {
                    val kvTable = KeyValueStore(db)
                    kvTable.incrementCounts(kvEntries)
                }
            }

            3 -> {
                val fileEntries: HashMap<String, Int> = msg.obj as HashMap<String, Int>
                val fileDb = Database2.get().database!!.openDatabase()
                if (fileDb != null) {
                    val fileTable = FileStore(fileDb)
                    fileTable.incrementCounts(fileEntries)
                }
            }

            // Success publishes the response and reports its data, or 0 when there is none.
            // Failure publishes a Response with -2 and reports -1.
            4 -> {
                val callback: ResultCallback<Int?> = object : ResultCallback<Int?> {
                    override fun onSuccess(result: Response<Int?>) {
                        UpdateNotifier.publish(appContext, result)
                        FlagStore.report(
                            CacheEntryTask.Payload(TickSource.MANUAL_CHECK_APP_UPDATE),
                            result.data ?: 0
                        )
                    }

                    override fun onError(error: Exception) {
                        UpdateNotifier.publish(appContext, Response<Int?>(-2))
                        FlagStore.report(
                            CacheEntryTask.Payload(TickSource.MANUAL_CHECK_APP_UPDATE),
                            -1
                        )
                    }
                }
                val payload = CacheEntryTask.Payload(TickSource.MANUAL_CHECK_APP_UPDATE)
                val request = UpdateRequest(appContext, ZeusInfo(appContext), payload)
                val parser = UpdateCallbacks(appContext, payload)
                RequestExecutor(appContext, request, parser).execute(callback)
            }

            // Removes every row in table "aa" for the given page name while holding the PageStore
            // class lock.
            5 -> {
                val pageName: String = msg.obj as String
                val pageDb = Database2.get().database!!.openDatabase()
                if (pageDb != null) {
                    synchronized(PageStore::class.java) {
                        PageStore(pageDb).db.delete("aa", "p=?", arrayOf<String?>(pageName))
                    }
                }
            }
        }
    }
}
