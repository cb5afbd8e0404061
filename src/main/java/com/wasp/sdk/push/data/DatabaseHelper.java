/*
 * Keeps one SQLiteOpenHelper for "push.db", tied to the application context, and hands out its
 * readable or writable connection through static methods. Table push_messages is created on first
 * open.
 */
package com.wasp.sdk.push.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The push database: table "push_messages". */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;
    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, "push.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // msg_status defaults to -1 for rows inserted without a status.
        db.execSQL("CREATE TABLE push_messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id TEXT,"
                + " msg_content TEXT, msg_servertime INTEGER, msg_localexpire INTEGER, msg_status INTEGER DEFAULT -1)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static synchronized DatabaseHelper get(Context context) {
        // Because every context is reduced to the application context, calls from different
        // activities share one helper instead of rebuilding it.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new DatabaseHelper(app);
        }
        return instance;
    }

    public static SQLiteDatabase getReadableDb(Context context) {
        return get(context).getReadableDatabase();
    }

    public static SQLiteDatabase getWritableDb(Context context) {
        return get(context).getWritableDatabase();
    }
}
