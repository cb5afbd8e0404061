package app.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The analytics database: events, log data and the upload sessions of each. */
public class EventDbHelper extends SQLiteOpenHelper {
    /**
     * Shared by both session tables, so their columns stay the same.
     */
    private static final String SESSION_COLUMNS = "(_ID INTEGER PRIMARY KEY AUTOINCREMENT, t_i TEXT, g_i TEXT,"
            + " r_c INTEGER DEFAULT 0, a_t INTEGER, u_t INTEGER)";
    private static EventDbHelper instance;
    private final Context context;

    private EventDbHelper(Context context) {
        super(context, "a_events.db", null, 1);
        this.context = context;
    }

    /** One helper per context, so every EventStore shares its connection. */
    static synchronized EventDbHelper get(Context context) {
        // Compared by identity: each distinct context object gets its own helper and connection.
        if (instance == null || instance.context != context) {
            instance = new EventDbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The event and log tables come first, then the session tables.
        db.execSQL(EventTableSchema.CREATE_SQL);
        db.execSQL(LogDataTableSchema.CREATE_SQL);
        createSessionTables(db);
    }

    /** The upload sessions of events ("t_s") and of log data ("t_d_s"). */
    static void createSessionTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS t_s " + SESSION_COLUMNS);
        db.execSQL("CREATE TABLE IF NOT EXISTS t_d_s " + SESSION_COLUMNS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
