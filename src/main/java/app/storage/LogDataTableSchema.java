package app.storage;

/** Table "t_s_e": the modules' log data. */
public class LogDataTableSchema {
    /**
     * IF NOT EXISTS: running it on an existing file leaves the table as it is.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS t_s_e (_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " e_d BLOB, m_n TEXT, h_u INTEGER DEFAULT 0, a_t INTEGER)";
}
