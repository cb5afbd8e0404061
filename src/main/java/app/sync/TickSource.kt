/*
 * Names the causes of a sync tick. USER_TAGS_UPDATED, MANUAL_CHECK_APP_UPDATE and MANUAL_SYNC
 * force every task to start in SyncHandler, and USER_TAGS_UPDATED and MANUAL_SYNC also reset task
 * timestamps.
 */
package app.sync

enum class TickSource(forceSync: Boolean = false, resetRecords: Boolean = false) {
    USER_TAGS_UPDATED(true, true),
    MANUAL_CHECK_APP_UPDATE(true, false),
    MANUAL_SYNC(true, true),
    INIT,
    TRY_TICK,
    PERIODIC_TICK,
    NETWORK_CHANGED,
    APP_FOREGROUND,
    APP_BACKGROUND;

    @JvmField
    val forceSync: Boolean
    @JvmField
    internal val resetRecords: Boolean

    init {
        this.forceSync = forceSync
        this.resetRecords = resetRecords
    }

    override fun toString(): String {
        return ""
    }
}
