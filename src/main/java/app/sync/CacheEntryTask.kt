/*
 * Defines a sync target. start() walks modules() in order and fetches each module's key-value map
 * from the config server. It writes only values that differ from table "a", marks the module in
 * "m_t", and passes the changes to Config.updateCache and ms.da.AppHelper.notifyListeners. It then
 * stores the current time under name and reports the change total. Any exception reports -1 and
 * skips the time stamp, but changes from earlier modules stay stored.
 */
package app.sync

import android.content.Context
import android.net.Uri
import app.db.Database2
import app.support.ConfigStore
import app.support.FlagStore
import ms.cache.KeyValueStore
import ms.cache.NameTable
import ms.model.KeyValueRow
import ms.request.RequestTask
import ms.response.ResponseParser
import org.json.JSONObject
import org.zeus.RequestExecutor

/**
 * A sync target: fetches its cloud modules' values from the config server, stores them, records
 * its sync time under [name] and hands the changed values to Config and the module's listeners.
 */
abstract class CacheEntryTask(
    @JvmField val context: Context,
    val name: String?,
    val delayMillis: Long
) {
    /**
     * This is volatile so other threads see whether a run is in progress.
     */
    @Volatile
    var started = false

    /** The cloud modules this target fetches. */
    abstract fun modules(): Collection<String>

    fun resetTimestamp() {
        ConfigStore.setLong(context, name ?: return, 0L)
    }

    fun start(payload: Payload) {
        started = true
        try {
            var changed = 0
            for (module in modules()) {
                changed += sync(module)
            }
            // A null name stores the time under the empty key.
            ConfigStore.setLong(context, name ?: "", System.currentTimeMillis())
            FlagStore.report(payload, changed)
        } catch (e: Exception) {
            FlagStore.report(payload, -1)
        } finally {
            started = false
        }
    }

    private fun sync(module: String): Int {
        val values: Map<String, String> =
            RequestExecutor(context, ConfigRequest(module), ConfigParser()).execute<Map<String, String>>().data
        // The values are fetched before the database is opened. If the open fails, they are
        // dropped and the module counts 0.
        val db = Database2.get().database!!.openDatabase() ?: return 0
        val store = KeyValueStore(db)
        val old = store.getValuesByName(module, 0L)
        val changed = HashMap<String, String>()
        for ((key, value) in values) {
            // A key missing from old reads as null and counts as changed, while keys the server
            // stops sending stay stored. With old {a=1,b=2} and server {a=1,b=3,c=4}, changed is
            // {b=3,c=4} and 2 is returned.
            if (old[key] != value) {
                changed[key] = value
            }
        }
        if (changed.isEmpty()) {
            return 0
        }
        store.upsertAll(changed.map { KeyValueRow(module, it.key, it.value) })
        NameTable(db).add(module)
        Config.updateCache(changed)
        ms.da.AppHelper.notifyListeners(module, changed)
        return changed.size
    }

    class Payload(val tick: TickSource)

    private class ConfigRequest(private val module: String) : RequestTask() {
        override fun getPath(): String = "config?m=" + Uri.encode(module)
    }

    /** The answer is a JSON object of the module's keys and values. */
    private class ConfigParser : ResponseParser() {
        override fun parse(body: String): Any {
            val json = JSONObject(body)
            val values = HashMap<String, String>()
            for (key in json.keys()) {
                values[key] = json.getString(key)
            }
            return values
        }
    }
}
