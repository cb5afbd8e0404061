/*
 * Holds the page list in table aa: the all property reads every row back as PageRow objects, and
 * replaceAll swaps the table's content for a new list. Writes run under the PageStore class lock
 * in one transaction, and any exception discards the transaction.
 */
package ms.cache

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import ms.model.PageRow

class PageStore(db: SQLiteDatabase) : BaseDao(db) {

    val all: List<PageRow>
        get() {
            val rows = ArrayList<PageRow>()
            var cursor: Cursor? = null
            try {
                cursor = db.query("aa", null, null, null, null, null, null)
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        rows.add(PageRow(cursor))
                    } while (cursor.moveToNext())
                }
            } catch (e: Exception) {
            } finally {
                closeCursor(cursor)
            }
            return rows
        }

    // Replaces the whole table content with the given rows in one transaction
    fun replaceAll(rows: List<PageRow>?) {
        synchronized(PageStore::class.java) {
            try {
                db.beginTransaction()
                // The delete is part of the transaction, so if any insert fails, the rollback
                // restores the old rows instead of leaving the table empty or partly filled.
                db.delete("aa", null, null)
                // An empty list commits an empty table.
                for (row in rows!!) {
                    // Columns are filled one by one from PageRow fields, so a new PageRow field
                    // stays out of the table until it is added here.
                    val values = ContentValues()
                    values.put("p", row.page)
                    values.put("vn", row.versionName)
                    values.put("vc", row.versionCode)
                    values.put("d_u", row.downloadUrl)
                    values.put("d_m", row.downloadMd5)
                    values.put("d_s", row.downloadState)
                    values.put("m_d", row.modifiedDate)
                    values.put("t1", row.title1)
                    values.put("t2", row.title2)
                    values.put("i_u", row.iconUrl)
                    values.put("b", row.body)
                    values.put("a", row.action)
                    values.put("f", row.flags)
                    values.put("ts", row.timestamp)
                    values.put("n_i_u", row.nextIconUrl)
                    values.put("n_t1", row.nextTitle1)
                    values.put("n_t2", row.nextTitle2)
                    values.put("a_l", row.actionLabel)
                    values.put("a_i", row.actionIcon)
                    values.put("s", row.state)
                    db.insert("aa", null, values)
                }
                db.setTransactionSuccessful()
            } catch (e: Exception) {
            } finally {
                endTransactionQuietly()
            }
        }
    }

    companion object {
        private val TAG = PageStore::class.java.simpleName
    }
}
