package ms.cache

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import ms.model.KeyCodec

/** The names whose values table "a" holds, in the encoded form of its "m_n" column. */
class NameTable(db: SQLiteDatabase) : BaseDao(db) {

    /** Records that values of the name were stored now. */
    fun add(name: String) {
        val values = ContentValues()
        // Stored encoded, the same form as column "m_n" of table "a".
        values.put("m_n", KeyCodec.encode(name))
        values.put("t", System.currentTimeMillis())
        // REPLACE deletes the old row of the name and inserts a new one with a higher _id, which
        // latestName relies on.
        db.insertWithOnConflict("m_t", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** The name stored most recently, or null when none is. */
    val latestName: String?
        get() {
            var cursor: Cursor? = null
            try {
                cursor = db.query("m_t", arrayOf("m_n"), null, null, null, null, "_id DESC", "1")
                // The encoded form as stored, not the plain name.
                return if (cursor != null && cursor.moveToFirst()) cursor.getString(0) else null
            } catch (e: Exception) {
                // A query error reads as no name.
                return null
            } finally {
                closeCursor(cursor)
            }
        }
}
