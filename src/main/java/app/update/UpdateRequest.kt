package app.update

import android.content.Context
import android.net.Uri
import app.sync.CacheEntryTask
import app.utils.PackageUtils
import ms.request.RequestTask

/** Asks the update server for the newest version of this package. */
class UpdateRequest(context: Context, info: ZeusInfo, payload: CacheEntryTask.Payload) : RequestTask() {
    /**
     * Built once, so the tick is fixed at construction; ZeusInfo has one module, MODULE.
     */
    private val path = "update?m=" + info.modules().first() + "&pkg=" + Uri.encode(context.packageName) +
        "&vc=" + PackageUtils.versionCode(context) + "&t=" + payload.tick.name

    override fun getPath(): String = path
}
