/*
 * Keeps file rows in table f, keyed by the f_n name column, and reads them back as FileRow
 * objects. save, saveAll and incrementCounts each write inside one transaction while holding the
 * FileStore class lock, so writers on every instance are serialized. exists and updateRecord are
 * helpers called inside that open transaction. Any exception is discarded, which leaves the
 * transaction unmarked so endTransactionQuietly rolls it back. Read methods then return whatever
 * rows were collected, possibly an empty list.
 */
package ms.cache

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import ms.model.FileRow

class FileStore(db: SQLiteDatabase) : BaseDao(db) {

    fun save(row: FileRow?) {
        if (row == null) return
        synchronized(FileStore::class.java) {
            try {
                db.beginTransaction()
                // This is an insert-or-update by name: a row whose f_n already exists is
                // overwritten with all its values, and otherwise a new row is added.
                if (exists(row)) {
                    updateRecord(row)
                } else {
                    db.insert("f", null, row.toContentValues())
                }
                db.setTransactionSuccessful()
            } catch (e: Exception) {
            } finally {
                endTransactionQuietly()
            }
        }
    }

    fun saveAll(rows: List<FileRow>?) {
        // An empty list returns at once without taking the lock or opening a transaction.
        if (rows!!.isEmpty()) return
        synchronized(FileStore::class.java) {
            try {
                db.beginTransaction()
                for (row in rows) {
                    if (exists(row)) {
                        updateRecord(row)
                    } else {
                        db.insert("f", null, row.toContentValues())
                    }
                }
                // The transaction is marked successful only after every row was written, so one
                // failure rolls back the whole batch.
                db.setTransactionSuccessful()
            } catch (e: Exception) {
            } finally {
                endTransactionQuietly()
            }
        }
    }

    private fun exists(row: FileRow): Boolean {
        var cursor: Cursor? = null
        try {
            cursor = db.query("f", arrayOf("_id"), "f_n=?", arrayOf(row.name), null, null, null)
            // True when at least one row has this name; a failed query counts as absent, which
            // makes the caller insert.
            return cursor != null && cursor.moveToFirst()
        } catch (e: Exception) {
            return false
        } finally {
            closeCursor(cursor)
        }
    }

    private fun updateRecord(row: FileRow) {
        val values = row.toContentValues()
        db.update("f", values, "f_n=?", arrayOf(row.name))
    }

    fun getAll(): List<FileRow> {
        val rows = ArrayList<FileRow>()
        var cursor: Cursor? = null
        try {
            cursor = db.query("f", null, null, null, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    rows.add(FileRow(cursor))
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
        } finally {
            closeCursor(cursor)
        }
        return rows
    }

    fun getPending(): List<FileRow> {
        val rows = ArrayList<FileRow>()
        var cursor: Cursor? = null
        try {
            // Returns every row whose st value differs from 64, in table order.
            cursor = db.query("f", null, "st!=?", arrayOf("64"), null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    rows.add(FileRow(cursor))
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
        } finally {
            closeCursor(cursor)
        }
        return rows
    }

    val topNames: List<String>
        get() {
            val names = ArrayList<String>()
            var cursor: Cursor? = null
            try {
                // Returns at most 10 names with a positive v_c, highest count first; rows with
                // tied counts come back in no set order.
                cursor = db.query("f", arrayOf("f_n"), "v_c>0", null, null, null, "v_c DESC", "10")
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        names.add(cursor.getString(0))
                    } while (cursor.moveToNext())
                }
            } catch (e: Exception) {
            } finally {
                closeCursor(cursor)
            }
            return names
        }

    // Adds each given amount to the stored v_c counter of the row with that file name
    fun incrementCounts(counts: Map<String, Int>?) {
        if (counts == null || counts.isEmpty()) return
        synchronized(FileStore::class.java) {
            try {
                db.beginTransaction()
                for ((key, count) in counts) {
                    var cursor: Cursor? = null
                    try {
                        cursor = db.query("f", arrayOf("v_c"), "f_n=?", arrayOf(key), null, null, null)
                        if (cursor != null && cursor.moveToFirst()) {
                            // This is a read-modify-write: a stored base of 3 plus a count of 2
                            // stores 5. The class lock and the transaction keep other writers
                            // using this lock from changing v_c between the read and the update. A
                            // name with no row is skipped.
                            val base = cursor.getInt(0)
                            val values = ContentValues()
                            values.put("v_c", base + count)
                            db.update("f", values, "f_n=?", arrayOf(key))
                        }
                    } catch (e: Exception) {
                    } finally {
                        closeCursor(cursor)
                    }
                }
                db.setTransactionSuccessful()
            } catch (e: Exception) {
            } finally {
                endTransactionQuietly()
            }
        }
    }
}
