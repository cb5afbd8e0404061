/*
 * Reads the "f_n" and "st" columns of a cursor's current row and writes the same two columns back,
 * so a row round-trips; a missing column throws from getColumnIndexOrThrow.
 */
package ms.model;

import android.content.ContentValues;
import android.database.Cursor;

/** A config file of table "f": its name and state. */
public class FileRow {
    public final String name;
    public final int state;

    public FileRow(Cursor cursor) {
        name = cursor.getString(cursor.getColumnIndexOrThrow("f_n"));
        state = cursor.getInt(cursor.getColumnIndexOrThrow("st"));
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("f_n", name);
        values.put("st", state);
        return values;
    }
}
