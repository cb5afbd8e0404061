/*
 * Holds one row of table "aa" as twenty public fields, each filled by the constructor from the
 * cursor column of matching short name, such as "vc" for versionCode and "n_t1" for nextTitle1.
 */
package ms.model;

import android.database.Cursor;

/** A page of table "aa", with the columns PageStore writes. */
public class PageRow {
    public String page;
    public String versionName;
    /**
     * The numeric fields are boxed types but are set from primitive getters, so they are never
     * null after construction; the String fields are null wherever the column holds null.
     */
    public Long versionCode;
    public String downloadUrl;
    public String downloadMd5;
    public Integer downloadState;
    public Long modifiedDate;
    public String title1;
    public String title2;
    public String iconUrl;
    public String body;
    public String action;
    public Integer flags;
    public Long timestamp;
    public String nextIconUrl;
    public String nextTitle1;
    public String nextTitle2;
    public String actionLabel;
    public String actionIcon;
    public Integer state;

    /**
     * The cursor must already sit on a row and is not moved; each of the twenty columns must be in
     * its projection, or getColumnIndexOrThrow throws IllegalArgumentException and no object is
     * made.
     */
    public PageRow(Cursor cursor) {
        page = cursor.getString(cursor.getColumnIndexOrThrow("p"));
        versionName = cursor.getString(cursor.getColumnIndexOrThrow("vn"));
        versionCode = cursor.getLong(cursor.getColumnIndexOrThrow("vc"));
        downloadUrl = cursor.getString(cursor.getColumnIndexOrThrow("d_u"));
        downloadMd5 = cursor.getString(cursor.getColumnIndexOrThrow("d_m"));
        downloadState = cursor.getInt(cursor.getColumnIndexOrThrow("d_s"));
        modifiedDate = cursor.getLong(cursor.getColumnIndexOrThrow("m_d"));
        title1 = cursor.getString(cursor.getColumnIndexOrThrow("t1"));
        title2 = cursor.getString(cursor.getColumnIndexOrThrow("t2"));
        iconUrl = cursor.getString(cursor.getColumnIndexOrThrow("i_u"));
        body = cursor.getString(cursor.getColumnIndexOrThrow("b"));
        action = cursor.getString(cursor.getColumnIndexOrThrow("a"));
        flags = cursor.getInt(cursor.getColumnIndexOrThrow("f"));
        timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("ts"));
        nextIconUrl = cursor.getString(cursor.getColumnIndexOrThrow("n_i_u"));
        nextTitle1 = cursor.getString(cursor.getColumnIndexOrThrow("n_t1"));
        nextTitle2 = cursor.getString(cursor.getColumnIndexOrThrow("n_t2"));
        actionLabel = cursor.getString(cursor.getColumnIndexOrThrow("a_l"));
        actionIcon = cursor.getString(cursor.getColumnIndexOrThrow("a_i"));
        state = cursor.getInt(cursor.getColumnIndexOrThrow("s"));
    }
}
