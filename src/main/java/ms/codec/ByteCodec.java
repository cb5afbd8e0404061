package ms.codec;

/**
 * The storage encoding of event values and locations: each byte XORed with a rolling key, so that
 * decode(encode(b)) gives b back.
 */
public class ByteCodec {
    /**
     * Used at every call to encode and decode; changing it leaves stored data unreadable.
     */
    private static final byte[] KEY = {0x5a, 0x13, 0x77, 0x2c, 0x41, 0x09, 0x6e, 0x35};

    public static byte[] encode(byte[] data) {
        if (data == null) {
            return null;
        }
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // XOR with the same key and index twice gives the byte back; the index goes past 255
            // as its low 8 bits.
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length] ^ i);
        }
        return out;
    }

    public static byte[] decode(byte[] data) {
        return encode(data);
    }
}
