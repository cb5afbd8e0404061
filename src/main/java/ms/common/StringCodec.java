package ms.common;

/**
 * Stand-in: the app's hidden strings are read here, and no decoder is written for them (the arrays
 * the code holds are empty), so every string reads as empty.
 */
public class StringCodec {
    /**
     * Returns "" for every input, null included.
     */
    public static String decode(byte[] data) {
        return "";
    }
}
