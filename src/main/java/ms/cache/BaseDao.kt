/*
 * Shared base for the table stores: it holds the database handle, ends an open transaction without
 * passing errors on, and closes cursors while ignoring null and close failures.
 */
package ms.cache

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import ms.util.IoUtils

abstract class BaseDao(@JvmField val db: SQLiteDatabase) {

    fun endTransactionQuietly() {
        try {
            // Checking inTransaction lets this run from any finally block, even when
            // beginTransaction itself threw.
            if (db.inTransaction()) {
                db.endTransaction()
            }
        } catch (e: Exception) {
        }

    }

    companion object {

        @JvmStatic
        fun closeCursor(cursor: Cursor?) {
            if (cursor == null) {
                return
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Cursor is a Closeable from API 16 on
                IoUtils.closeQuietly(cursor)
            } else {
                try {
                    cursor.close()
                } catch (e: Exception) {
                }

            }
        }
    }
}
