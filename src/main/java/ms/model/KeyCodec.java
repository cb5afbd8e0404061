package ms.model;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** The form in which module names are stored in the "m_n" columns. */
public class KeyCodec {
    public static String encode(String name) {
        // NO_WRAP keeps long names on one line, with no trailing newline.
        return Base64.encodeToString(name.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
