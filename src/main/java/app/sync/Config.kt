/*
 * Serves configuration strings and the properties of .prop files from in-memory LRU caches. A
 * string missing from the cache is fetched from the database and then from stored preference
 * names, while properties come from the file itself. Keys and files that cannot be found go into
 * negative sets, so later calls return the default at once until putAll, updateCache or
 * reloadProperties clears the mark. Successful reads are counted per key or per file by
 * EventBatcher handlers, which gather the counts on the main thread and pass them on in batches.
 */
package app.sync

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.LruCache
import java.io.InputStreamReader
import java.util.Properties
import ms.cache.KeyValueStore
import app.db.Database2
import ms.model.KeyValueRow
import app.support.ConfigStore
import app.support.ConfigFiles
import app.support.FlagStore
import app.base.AppHelper

object Config {
    /**
     * Capped at 500 entries that each count as one; the least recently used key is evicted first.
     */
    private val valueCache = LruCache<String, String>(500)
    internal val propertiesCache = PropertiesCache()
    /**
     * Keys that neither the database nor any preference name held; only updateCache and putAll
     * remove them.
     */
    private val missingKeys = HashSet<String>()
    internal val missingFiles = HashSet<String>()
    private val hitReporter = HitReporter()
    private val missReporter = MissReporter()

    /**
     * A missing key returns defaultValue through getString's default text. A stored "12" gives 12,
     * while a non-integer such as "12a" throws in toInt and also yields defaultValue.
     */
    @JvmStatic
    fun getInt(key: String, defaultValue: Int): Int {
        try {
            return this.getString(key, defaultValue.toString())!!.toInt()
        } catch (ignored: Exception) {
            return defaultValue
        }
    }

    /**
     * The first preference name in getNames() order that holds the key wins, so earlier names
     * shadow later ones.
     */
    private fun lookupInSources(context: Context, key: String): String? {
        for (prefName in StringTable.getNames()) {
            if (ConfigStore.contains(context, prefName, key)) {
                return ConfigStore.getString(context, prefName, key)
            }
        }
        return null
    }

    /**
     * FlagStore records every call, even one answered with the default. Lookup checks the missing
     * set, then the cache, then fetchValue. fetchValue tries Database2 before the preference names
     * and marks the key missing when both fail, so an absent key costs only one fetch. Cache hits
     * and fresh fetches are both queued to hitReporter.
     */
    @JvmStatic
    fun getString(key: String, defaultValue: String?): String? {
        FlagStore.recordKey(key)
        if (missingKeys.contains(key)) {
            return defaultValue
        } else {
            var value: String? = valueCache.get(key)
            if (value == null) {
                value = fetchValue(key)
                if (value != null) {
                    valueCache.put(key, value)
                }
            }

            if (value != null) {
                hitReporter.enqueue(key)
                return value
            } else {
                return defaultValue
            }
        }
    }

    /**
     * Names without the ".prop" suffix get the default without touching either cache. A failed
     * load marks the file missing, so later calls skip file access. A loaded file that lacks the
     * key still returns defaultValue through Properties.getProperty.
     */
    @JvmStatic
    fun getProperty(fileName: String, key: String, defaultValue: String?): String? {
        if (!fileName.endsWith(".prop")) {
            return defaultValue
        } else if (missingFiles.contains(fileName)) {
            return defaultValue
        } else {
            var props = propertiesCache.get(fileName)
            if (props == null) {
                props = loadProperties(fileName)
                if (props != null) {
                    propertiesCache.put(fileName, props)
                }
            }

            if (props != null) {
                missReporter.enqueue(fileName)
                return props.getProperty(key, defaultValue)
            } else {
                missingFiles.add(fileName)
                return defaultValue
            }
        }
    }

    /**
     * Reads the stream as UTF-8. A null stream, or any exception inside the try (including a null
     * context), yields null rather than partly loaded properties.
     */
    @JvmStatic
    internal fun loadProperties(fileName: String): Properties? {
        val context = AppHelper.context()
        try {
            val inputStream = ConfigFiles.openStream(context!!, fileName)
            if (inputStream == null) {
                return null
            } else {
                val props = Properties()
                val reader = InputStreamReader(inputStream, "utf8")
                props.load(reader)
                inputStream.close()
                return props
            }
        } catch (ignored: Exception) {
            return null
        }
    }

    @JvmStatic
    internal fun preloadCache() {
        val db = Database2.get().database!!.openDatabase()
        val entries: List<KeyValueRow.CacheRow?>? =
            if (db == null) null else KeyValueStore(db).topEntries
        if (entries != null) {
            for (entry in entries) {
                valueCache.put(entry!!.key, entry.value)
            }
        }
    }

    /**
     * Refreshes only keys already cached, yet clears the missing mark for every key given. With
     * "a" cached and "b" marked missing, {a=1, b=2} updates "a" and lets the next getString fetch
     * "b".
     */
    @JvmStatic
    fun updateCache(map: Map<String, String>) {
        val currentKeys: MutableSet<String> = valueCache.snapshot().keys

        for (entry in map.entries) {
            val key = entry.key
            if (currentKeys.contains(key)) {
                valueCache.put(key, entry.value)
            }
            missingKeys.remove(key)
        }
    }

    @JvmStatic
    internal fun reloadProperties(fileName: String) {
        val props = loadProperties(fileName)
        if (props != null) {
            propertiesCache.put(fileName, props)
            missingFiles.remove(fileName)
        }
    }

    @JvmStatic
    fun putAll(map: Map<String, String>) {
        for (entry in map.entries) {
            val key = entry.key
            valueCache.put(key, entry.value)
            missingKeys.remove(key)
        }
    }

    private fun fetchValue(key: String): String? {
        val value: String? = Database2.get().getValue(key)
        if (value != null) {
            return value
        } else {
            val context = AppHelper.context()

            val fallback = lookupInSources(context!!, key)
            if (fallback != null) {
                return fallback
            } else {
                missingKeys.add(key)
                return null
            }
        }
    }

    /**
     * Weighs each file by its number of properties, so the 500 cap limits properties rather than
     * files. Files of 300 and 250 entries sum to 550, so the less recently used one is evicted.
     */
    internal class PropertiesCache : LruCache<String, Properties>(500) {
        override fun sizeOf(fileName: String, props: Properties): Int {
            return props.size
        }
    }

    private class HitReporter : EventBatcher() {
        protected override fun onBatch(batch: HashMap<String, Int>) {
            CloudManager.broadcastCounts(batch)
        }
    }

    private class MissReporter : EventBatcher() {
        protected override fun onBatch(batch: HashMap<String, Int>) {
            CloudManager.broadcastCountMap(batch)
        }
    }

    /** Counts lookups per key on the main thread and hands them over in batches. */
    abstract class EventBatcher : Handler(Looper.getMainLooper()) {
        private val pendingCounts = HashMap<String, Int>()

        fun enqueue(key: String) {
            val msg = this.obtainMessage(1, key)
            this.sendMessage(msg)
        }

        protected abstract fun onBatch(batch: HashMap<String, Int>)

        /**
         * Each what=1 message adds one to its key's count. Once 50 distinct keys are pending, a
         * flush (what=2) jumps to the front of the queue. Otherwise any queued flush is replaced
         * by one DELAY_MS (five minutes) after this event. Example: a, a, b gives {a=2, b=1},
         * flushed five minutes after b.
         */
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg != null) {
                if (msg.what == 1) {
                    val key = msg.obj as String
                    val count = pendingCounts[key]
                    val newCount = if (count != null) count + 1 else 1
                    pendingCounts.put(key, newCount)

                    if (pendingCounts.size >= 50) {
                        this.removeMessages(2)
                        val flushMsg = this.obtainMessage(2)
                        this.sendMessageAtFrontOfQueue(flushMsg)
                    } else {
                        this.removeMessages(2)
                        this.sendEmptyMessageDelayed(2, DELAY_MS)
                    }
                } else if (msg.what == 2) {
                    if (!pendingCounts.isEmpty()) {
                        // The live map is passed and then cleared on return, so onBatch must copy
                        // anything it keeps.
                        this.onBatch(pendingCounts)
                        pendingCounts.clear()
                    }
                }
            }
        }

        companion object {
            private const val DELAY_MS = 300000L
        }
    }
}
