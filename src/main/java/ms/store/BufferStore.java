/*
 * Reads the whole file named by the key from the app's files folder into a buffer, giving null for
 * an empty key or any read error.
 */
package ms.store;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

import ms.util.IoUtils;

/** Flat buffers kept as files in the app's files folder, by key. */
public class BufferStore {
    public static ByteBuffer load(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        try (InputStream in = new FileInputStream(new File(context.getFilesDir(), key))) {
            // The buffer starts at position 0 in big-endian order until a reader such as
            // IdEntry.fromBuffer changes it.
            return ByteBuffer.wrap(IoUtils.readAll(in));
        } catch (Exception e) {
            return null;
        }
    }
}
