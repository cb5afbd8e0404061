/*
 * Gives access to the SQLite file "c_cfg.db" through one shared Database2, whose Helper creates
 * four tables the first time the file is opened. get() builds a new instance whenever AppHelper
 * returns a different Context object, so callers should fetch it on each use instead of keeping
 * it. getValue and count open a writable connection through Helper.openDatabase and wrap it in a
 * KeyValueStore. A failed open gives null or 0 instead of an exception.
 */
package app.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.base.AppHelper
import ms.cache.KeyValueStore

/**
 * The one SQLite file of the cloud config: values ("a"), files ("f"), pages ("aa") and the names
 * whose values are stored ("m_t").
 */
class Database2 private constructor(private val context: Context) {
    @JvmField
    val database: Helper? = Helper(context)

    fun getValue(key: String): String? {
        val db = database?.openDatabase() ?: return null
        return KeyValueStore(db).getValue(key)
    }

    fun count(): Int {
        val db = database?.openDatabase() ?: return 0
        return KeyValueStore(db).count()
    }

    class Helper(context: Context) : SQLiteOpenHelper(context, "c_cfg.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE a(_id INTEGER PRIMARY KEY AUTOINCREMENT, m_n TEXT, k TEXT, v BLOB, ut INTEGER DEFAULT 0, v_c INTEGER DEFAULT 0)")
            db.execSQL("CREATE TABLE f(_id INTEGER PRIMARY KEY AUTOINCREMENT, f_n TEXT, st INTEGER DEFAULT 0, v_c INTEGER DEFAULT 0)")
            db.execSQL("CREATE TABLE aa(_id INTEGER PRIMARY KEY AUTOINCREMENT, p TEXT, vn TEXT, vc INTEGER, d_u TEXT, d_m TEXT, d_s INTEGER, m_d INTEGER, t1 TEXT, t2 TEXT, i_u TEXT, b TEXT, a TEXT, f INTEGER, ts INTEGER, n_i_u TEXT, n_t1 TEXT, n_t2 TEXT, a_l TEXT, a_i TEXT, s INTEGER)")
            db.execSQL("CREATE TABLE m_t(_id INTEGER PRIMARY KEY AUTOINCREMENT, m_n TEXT UNIQUE, t INTEGER)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        }

        fun openDatabase(): SQLiteDatabase? {
            return try {
                // On first use, writableDatabase creates the file and runs onCreate. Any exception
                // here, such as a disk error, becomes null, so getValue and count fall back to
                // null and 0.
                writableDatabase
            } catch (e: Exception) {
                null
            }
        }
    }

    companion object {
        private var instance: Database2? = null

        /** One instance per application context. */
        @JvmStatic
        @Synchronized
        fun get(): Database2 {
            val context = AppHelper.context()
            var db = instance
            // This compares identity, so a new Context object replaces the instance even when it
            // is equal to the old one.
            if (db == null || db.context !== context) {
                db = Database2(context)
                instance = db
            }
            return db
        }
    }
}
