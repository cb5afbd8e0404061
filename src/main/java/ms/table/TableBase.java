package ms.table;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Base of the flat-buffer tables: a table at {@code position} in a little-endian {@code buffer},
 * whose fields are found through its vtable.
 */
public class TableBase {
    protected int position;
    protected ByteBuffer buffer;

    /** Offset of the field at the given vtable slot from the table start, or 0 if absent. */
    protected int offset(int vtableOffset) {
        // The table's first int is a signed offset back to its vtable.
        int vtable = position - buffer.getInt(position);
        // A slot past the vtable's size means the field is absent.
        return vtableOffset < buffer.getShort(vtable) ? buffer.getShort(vtable + vtableOffset) : 0;
    }

    /** Reads the string referenced by the offset stored at the given absolute position. */
    protected String readString(int offset) {
        // Follows the relative offset stored at this position. For example, 20 stored at 100 puts
        // the length int at 120 and the bytes from 124.
        offset += buffer.getInt(offset);
        int length = buffer.getInt(offset);
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = buffer.get(offset + 4 + i);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
