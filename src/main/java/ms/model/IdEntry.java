/*
 * Reads an entry from a flat buffer whose int at the buffer's position is the table's offset;
 * vtable slots 4 and 6 give id and content, null when absent.
 */
package ms.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import ms.table.TableBase;

/** A stored id and its Base64 content, as a flat-buffer table like ms.flat.Record. */
public final class IdEntry extends TableBase {
    public static IdEntry fromBuffer(ByteBuffer bb) {
        bb.order(ByteOrder.LITTLE_ENDIAN);
        IdEntry entry = new IdEntry();
        // E.g. position 0 holding 12 puts the table at byte 12.
        entry.position = bb.getInt(bb.position()) + bb.position();
        entry.buffer = bb;
        return entry;
    }

    public String getId() {
        int o = offset(4);
        return o != 0 ? readString(o + position) : null;
    }

    public String getContent() {
        int o = offset(6);
        return o != 0 ? readString(o + position) : null;
    }
}
