package ms.message;

import android.database.Cursor;

/** A push message of table "push_messages". */
public class PushMessage {
    /**
     * -1 marks a message not read from the table.
     */
    public long _id = -1;
    public String id;
    public String content;
    public long serverTime;
    public long localExpire;

    /** The message of the cursor's row, or null when the row can't be read. */
    public static PushMessage fromCursor(Cursor cursor) {
        // A missing column or any read error gives null instead of a half-filled message, so
        // callers must skip null.
        try {
            PushMessage msg = new PushMessage();
            msg._id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            msg.id = cursor.getString(cursor.getColumnIndexOrThrow("msg_id"));
            msg.content = cursor.getString(cursor.getColumnIndexOrThrow("msg_content"));
            msg.serverTime = cursor.getLong(cursor.getColumnIndexOrThrow("msg_servertime"));
            msg.localExpire = cursor.getLong(cursor.getColumnIndexOrThrow("msg_localexpire"));
            return msg;
        } catch (Exception e) {
            return null;
        }
    }
}
