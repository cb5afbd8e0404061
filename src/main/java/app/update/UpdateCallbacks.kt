package app.update

import android.content.Context
import app.sync.CacheEntryTask
import app.utils.PackageUtils
import ms.response.ResponseParser
import org.json.JSONObject

/** Reads the update answer: the newest version code when it is newer than this build, else null. */
class UpdateCallbacks(private val context: Context, private val payload: CacheEntryTask.Payload) : ResponseParser() {
    override fun parse(body: String): Any? {
        // A missing or non-numeric version reads as 0.
        val version = JSONObject(body).optInt("version", 0)
        // Example: server 42 with build 41 gives 42; server 41 gives null.
        return if (version > PackageUtils.versionCode(context)) version else null
    }
}
