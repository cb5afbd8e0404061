package ms.model;

import android.content.ContentValues;

import java.nio.charset.StandardCharsets;

/** A cloud value of table "a": a module's key and its value, stored as UTF-8 bytes. */
public class KeyValueRow {
    public final String name;
    public final String key;
    public final String value;

    public KeyValueRow(String name, String key, String value) {
        this.name = name;
        this.key = key;
        this.value = value;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // The module name is stored Base64-encoded, so lookups on m_n must encode it the same way.
        values.put("m_n", KeyCodec.encode(name));
        values.put("k", key);
        // value must not be null here.
        values.put("v", value.getBytes(StandardCharsets.UTF_8));
        return values;
    }

    public static String decode(byte[] blob) {
        // Reverses the UTF-8 write in toContentValues; a null blob stays null.
        return blob == null ? null : new String(blob, StandardCharsets.UTF_8);
    }

    /** A key and its stored value, for preloading the lookup cache. */
    public static class CacheRow {
        public final String key;
        public final String value;

        public CacheRow(String key, byte[] blob) {
            this.key = key;
            this.value = decode(blob);
        }
    }
}
