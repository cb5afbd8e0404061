/*
 * Turns broadcasts into work for a SyncHandler. Count maps in the "evs" extra become messages 2
 * and 3, update checks and page-name clears become messages 4 and 5, and the remaining actions
 * become ticks through CloudManager.sendEvent. Nothing is done for a null intent or before
 * AppHelper is initialized. ACTIONS lists every action that onReceive handles.
 */
package app.sync

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import app.base.AppHelper
import org.teltabex.xut.KeywordStore

class SyncReceiver(private val syncHandler: SyncHandler) : BroadcastReceiver() {
    @SuppressLint("LongLogTag")
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent == null) {
            return
        } else {
            val action = intent.action
            if (!AppHelper.isInitialized()) {
                return
            } else if ("ffjRELvEYwVfVYWzjnFUgnzgX" == action) {
                val evs = intent.getSerializableExtra("evs") as HashMap<String?, Int?>
                syncHandler.sendMessage(syncHandler.obtainMessage(2, evs))
                return
            } else if (ACTION_FLUSH_COUNTS == action) {
                val evs = intent.getSerializableExtra("evs") as HashMap<String?, Int?>
                syncHandler.sendMessage(syncHandler.obtainMessage(3, evs))
            } else if (TextUtils.equals("hiNxBjNVPQpBhLLx", action) || TextUtils.equals(
                    "android.net.conn.CONNECTIVITY_CHANGE",
                    action
                )
            ) {
                // Connectivity broadcasts take this path too; with no "ef" they tick as a network
                // change.
                val event = intent.getSerializableExtra("ef") as TickSource? ?: TickSource.NETWORK_CHANGED
                CloudManager.sendEvent(event)
            } else if (TextUtils.equals(ACTION_CHECK_APP_UPDATE, action)) {
                // Removing a queued check first leaves at most one check waiting, however many of
                // these broadcasts arrive.
                syncHandler.removeMessages(4)
                syncHandler.sendEmptyMessage(4)
            } else if (TextUtils.equals(ACTION_CLEAR_NAME, action)) {
                val name = intent.getStringExtra("ens")
                syncHandler.removeMessages(5)
                syncHandler.sendMessage(syncHandler.obtainMessage(5, name))
            } else if (TextUtils.equals(ACTION_USER_TAGS_UPDATED, action)) {
                CloudManager.sendEvent(TickSource.USER_TAGS_UPDATED)
            }
        }
    }

    companion object {
        internal const val ACTION_FLUSH_COUNTS = "JHwFnqshObUvWNnaBEF"
        private val ACTION_USER_TAGS_UPDATED = KeywordStore.APP_UUID
        private const val ACTION_CHECK_APP_UPDATE = "PviRwrJXDVnwwzlPObnPDRojfkhelUwyaZ"
        private const val ACTION_CLEAR_NAME = "CzXcIRTg.MeuaiqhxUcNKWP"
        /**
         * Holds all seven actions matched in onReceive, in the same order as its branches.
         */
        internal val ACTIONS = arrayOf("ffjRELvEYwVfVYWzjnFUgnzgX", ACTION_FLUSH_COUNTS, "hiNxBjNVPQpBhLLx",
            "android.net.conn.CONNECTIVITY_CHANGE", ACTION_CHECK_APP_UPDATE, ACTION_CLEAR_NAME, ACTION_USER_TAGS_UPDATED)
    }
}
