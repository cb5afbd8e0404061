/*
 * Stores string values in table a, each identified by a key k plus the encoded caller name in m_n,
 * with values held as blobs that KeyValueRow.decode turns back into strings. Readers query and
 * decode. upsertAll, deleteAll and incrementCounts each write in one transaction under the
 * KeyValueStore class lock, and upsertAll uses loadValue to check the existing row first. Errors
 * are swallowed: reads return null, 0 or whatever was collected, and writes roll back.
 */
package ms.cache

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import ms.model.KeyCodec
import ms.model.KeyValueRow

class KeyValueStore(db: SQLiteDatabase) : BaseDao(db) {

    fun getValue(key: String): String? {
        var cursor: Cursor? = null
        try {
            // Matches on the key alone, so when several callers stored the same key, the value of
            // whichever row the cursor returns first is used.
            cursor = db.query("a", arrayOf("v"), "k=?", arrayOf(key), null, null, null)
            return if (cursor != null && cursor.moveToFirst()) {
                KeyValueRow.decode(cursor.getBlob(0))
            } else {
                null
            }
        } catch (e: Exception) {
            return null
        } finally {
            closeCursor(cursor)
        }
    }

    private fun loadValue(caller: String, key: String): String? {
        var cursor: Cursor? = null
        try {
            // The caller name is encoded with KeyCodec before it is compared to m_n, the same way
            // update and delete address rows.
            cursor = db.query("a", arrayOf("v"), "k=? AND m_n=?", arrayOf(key, KeyCodec.encode(caller)), null, null, null)
            return if (cursor != null && cursor.moveToFirst()) {
                KeyValueRow.decode(cursor.getBlob(0))
            } else {
                null
            }
        } catch (e: Exception) {
            return null
        } finally {
            closeCursor(cursor)
        }
    }

    fun getValuesByName(caller: String, usage: Long): Map<String, String> {
        val map = HashMap<String, String>()
        var cursor: Cursor? = null
        try {
            // Returns only rows for this caller whose ut equals usage, as a map from key to
            // decoded value; the usage number is bound as its decimal text.
            cursor = db.query("a", arrayOf("k", "v"), "m_n=? AND ut=?", arrayOf(KeyCodec.encode(caller), usage.toString()), null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // A duplicate key overwrites the earlier entry in the map.
                    map[cursor.getString(0)] = KeyValueRow.decode(cursor.getBlob(1))
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
        } finally {
            closeCursor(cursor)
        }
        return map
    }

    // Inserts new rows and updates existing ones only when their value changed
    fun upsertAll(rows: List<KeyValueRow>?) {
        if (rows!!.isEmpty()) return
        synchronized(KeyValueStore::class.java) {
            try {
                db.beginTransaction()
                for (row in rows) {
                    val oldValue = loadValue(row.name, row.key)
                    // loadValue runs inside the open transaction, so it sees rows inserted earlier
                    // in this same batch; a key and caller repeated in the list is updated rather
                    // than inserted again.
                    if (oldValue == null) {
                        db.insert("a", null, row.toContentValues())
                    } else if (!TextUtils.equals(row.value, oldValue)) {
                        db.update("a", row.toContentValues(), "k=? AND m_n=?", arrayOf(row.key, KeyCodec.encode(row.name)))
                    }
                }
                db.setTransactionSuccessful()
            } catch (e: Exception) {
            } finally {
                endTransactionQuietly()
            }
        }
    }

    val topEntries: List<KeyValueRow.CacheRow>
        get() {
            val rows = ArrayList<KeyValueRow.CacheRow>()
            var cursor: Cursor? = null
            try {
                // Returns up to 100 pairs of key and raw blob with a positive v_c, highest first;
                // the blobs are passed undecoded into CacheRow.
                cursor = db.query("a", arrayOf("k", "v"), "v_c>0", null, null, null, "v_c DESC", "100")
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        rows.add(KeyValueRow.CacheRow(cursor.getString(0), cursor.getBlob(1)))
                    } while (cursor.moveToNext())
                }
            } catch (e: Exception) {
            } finally {
                closeCursor(cursor)
            }
            return rows
        }

    fun count(): Int {
        var cursor: Cursor? = null
        try {
            cursor = db.query("a", arrayOf("k"), null, null, null, null, null, null)
            // The count is the cursor's row total over every row of the table; an empty table
            // gives 0.
            return if (cursor != null && cursor.moveToFirst()) {
                cursor.count
            } else {
                0
            }
        } catch (e: Exception) {
            return 0
        } finally {
            closeCursor(cursor)
        }
    }

    fun deleteAll(rows: List<KeyValueRow>?) {
        if (rows!!.isEmpty()) return
        synchronized(KeyValueStore::class.java) {
            try {
                db.beginTransaction()
                for (row in rows) {
                    // Deletes by key and encoded caller together, so other callers' rows with the
                    // same key stay.
                    db.delete("a", "k=? AND m_n=?", arrayOf(row.key, KeyCodec.encode(row.name)))
                }
                db.setTransactionSuccessful()
            } catch (e: Exception) {
            } finally {
                endTransactionQuietly()
            }
        }
    }

    // Adds each given amount to the stored v_c counter of each row with that key
    fun incrementCounts(counts: Map<String, Int>?) {
        if (counts == null || counts.isEmpty()) return
        synchronized(KeyValueStore::class.java) {
            try {
                db.beginTransaction()
                for ((key, count) in counts) {
                    var cursor: Cursor? = null
                    try {
                        cursor = db.query("a", arrayOf("v_c", "_id"), "k=?", arrayOf(key), null, null, null)
                        // Each caller's row with the key keeps its own counter.
                        while (cursor != null && cursor.moveToNext()) {
                            val base = cursor.getInt(0)
                            val values = ContentValues()
                            values.put("v_c", base + count)
                            db.update("a", values, "_id=?", arrayOf(cursor.getString(1)))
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
