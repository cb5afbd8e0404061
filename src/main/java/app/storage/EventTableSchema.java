/*
 * Holds the CREATE statement for table t_e, which EventDbHelper.onCreate runs. IF NOT EXISTS makes
 * running it again harmless.
 */
package app.storage;

/** Table "t_e": the analytics events. */
public class EventTableSchema {
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS t_e (_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " e_n INTEGER, e_v BLOB, l_i BLOB, e_t INTEGER, m_n TEXT, n_t INTEGER, u_t INTEGER, h_u INTEGER DEFAULT 0,"
            + " f_i INTEGER, ses_i TEXT, v_c INTEGER, v_n TEXT, c_i TEXT, str_i TEXT)";
}
