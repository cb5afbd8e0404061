/*
 * Reads a table from a little-endian ByteBuffer. The int at the buffer's position is a relative
 * offset to the table root. getName looks up its field slot with offset(8) and reads that string,
 * returning null when the field is absent.
 */
package ms.flat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import ms.table.TableBase;

public final class Record extends TableBase {
  public static Record init(ByteBuffer _bb, Record obj) {
    _bb.order(ByteOrder.LITTLE_ENDIAN);
    // Switches the buffer to little-endian as a side effect; root = position + stored int.
    // Example: position 0 holding 12 puts the table at 12.
    return	obj.init(_bb.getInt(_bb.position()) + _bb.position(), _bb);
  }

  public String getName() { int o = offset(8); return o != 0 ?  readString(o + position) : null; }

  public Record init(int _i, ByteBuffer _bb) { position = _i; buffer = _bb; return this; }
  public static Record fromBuffer(ByteBuffer _bb) { return init(_bb, new Record()); }
}
